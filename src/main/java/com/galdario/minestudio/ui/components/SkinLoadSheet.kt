/*
 * Shows a modal bottom sheet with two start actions above the list of skins saved by
 * SkinStorageManager. The saved list is read once, when the sheet enters composition, and held in
 * a MutableState. The per-row content comes from SkinItemContent, which receives the list, the
 * scope, the context, onLoadFile, onDismiss and that state. New and Import call their own callback
 * first and then onDismiss.
 */
package com.galdario.minestudio.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.data.repository.SkinStorageManager
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White

/**
 * Bottom sheet to start a blank skin, import one from the gallery or load a saved one.
 */
@Composable
fun SkinLoadSheet(
    onDismiss: () -> Unit,
    onLoadFile: (Bitmap, Boolean) -> Unit,
    onImportGallery: () -> Unit,
    onCreateNew: () -> Unit
) {
    // This context is used both for the first read of saved skins and for the row content.
    val context = LocalContext.current
    // This scope is tied to the sheet's composition and is passed on to the row content.
    val scope = rememberCoroutineScope()
    // Deleting a skin writes a fresh list here, which recomposes the sheet.
    val savedList = remember { mutableStateOf(SkinStorageManager.getSavedSkins(context)) }

    // The sheet never hides itself. onDismissRequest fires on swipe-down or an outside tap, and
    // the caller must stop composing the sheet from onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = ObsidianSurface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "Load Skin",
                color = TextPrimary,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The order is the action callback, then onDismiss. The Import button follows the
                // same order.
                Button(
                    onClick = {
                        onCreateNew()
                        onDismiss()
                    },
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GrassGreenDark, contentColor = White),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("New Blank Skin", fontWeight = FontWeight.Bold)
                }
                OutlinedButton(
                    onClick = {
                        onImportGallery()
                        onDismiss()
                    },
                    shape = RoundedCornerShape(4.dp),
                    border = BorderStroke(1.5.dp, McBorderBlack),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Import from Gallery", fontWeight = FontWeight.Bold)
                }
            }

            Text("Saved Skins", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            // Reading .value here subscribes this block to savedList, so a newly written list
            // re-runs the empty check and the LazyColumn.
            val list = savedList.value
            // An empty list shows a hint instead of the LazyColumn, so removing the last skin
            // switches to this text.
            if (list.isEmpty()) {
                Text(
                    "No saved skins yet. Use Save in the Creator to keep one here.",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // Rows are composed lazily, so long saved lists only build the rows that are
                // visible.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Row content, keys and content types are all built from the same list value,
                    // so index i means the same skin in each of them.
                    val itemContent = SkinItemContent(list, scope, context, onLoadFile, onDismiss, savedList)
                    // The key selector reads each skin's id, so rows keep their identity by id
                    // when the list shrinks. DefaultContentType yields null for any item.
                    items(
                        count = list.size,
                        key = ItemKeyAt({ it.id }, list),
                        contentType = ItemContentTypeAt(DefaultContentType, list)
                    ) { index -> itemContent(this, index) }
                }
            }
        }
    }
}
