/*
 * Launches MainActivity under Robolectric to check the start screen, and writes a screenshot to
 * target/screenshots/main.png along the way. It also checks, by reflection over every nested R
 * class, that each field's id resolves to a resource whose type and entry name match the class and
 * the field.
 */
package com.galdario.minestudio

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsWithTopBarAndFourTabsAddonsFirst() {
        val bmp = rule.onRoot().captureToImage().asAndroidBitmap()
        val dir = File("target/screenshots").apply { mkdirs() }
        File(dir, "main.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("MineStudio").assertIsDisplayed()
        listOf("Add-Ons", "Skins", "Creator", "Settings").forEach {
            rule.onNodeWithText(it).assertIsDisplayed()
        }
        rule.onNodeWithText("Add-Ons").assertIsSelected()
    }

    @Test fun everyHandWrittenIdNamesItsPackagedResource() {
        val res = rule.activity.resources
        R::class.java.declaredClasses.forEach { type ->
            type.declaredFields.forEach { field ->
                val id = field.getInt(null)
                // The nested class's simple name, such as string or drawable, must equal the
                // resource type name.
                assertEquals(type.simpleName, res.getResourceTypeName(id))
                // Dots and underscores count as equal, since a resource name containing dots
                // appears in R with underscores.
                assertEquals(field.name.replace('_', '.'), res.getResourceEntryName(id).replace('_', '.'))
            }
        }
    }
}
