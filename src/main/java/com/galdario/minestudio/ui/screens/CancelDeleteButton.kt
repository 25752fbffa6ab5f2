/*
 * A text button that closes the delete confirmation by setting the shared flag to false, leaving
 * the download and the item untouched.
 */
package com.galdario.minestudio.ui.screens

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdario.minestudio.ui.theme.TextSecondary

internal class CancelDeleteButton(
    private val showDeleteConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { showDeleteConfirm.value = false },
            colors = ButtonDefaults.textButtonColors(contentColor = TextSecondary)
        ) { CancelLabel() }
    }
}

/**
 * Label shared with the button above.
 */
@Composable
internal fun CancelLabel() = Text("Cancel")
