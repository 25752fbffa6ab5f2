/*
 * Sets up the app's single screen: on creation the activity turns on edge-to-edge drawing, then
 * hands its content to Compose, which wraps MainScreen in the app theme and a full-size Surface
 * painted with the theme's background color.
 */
package com.galdario.minestudio

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import com.galdario.minestudio.ui.MainScreen
import com.galdario.minestudio.ui.theme.MineStudioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window draws behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        setContent {
            MineStudioTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    MainScreen()
                }
            }
        }
    }
}
