/*
 * Renders one saved-skin card for a list index and runs its load and delete actions as coroutines
 * on the supplied scope. Loading reads the skin's bitmap and passes it, with the slim flag, to the
 * caller, then closes the sheet. Deleting removes the stored skin, then reloads every saved skin
 * into the shared list state.
 */
package com.galdario.minestudio.ui.components

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galdario.minestudio.data.repository.SavedSkin
import com.galdario.minestudio.data.repository.SkinStorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SkinItemContent(
    private val items: List<SavedSkin>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onLoadSkin: (Bitmap, Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val savedList: MutableState<List<SavedSkin>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val skin = items[index]
        SavedSkinItemCard(
            saved = skin,
            onLoad = {
                scope.launch {
                        val bitmap = SkinStorageManager.loadSkinBitmap(context, skin)
                        // A null bitmap leaves the sheet open and reports nothing to the caller.
                        if (bitmap != null) {
                            onLoadSkin(bitmap, skin.isSlim)
                            onDismiss()
                        }
                }
            },
            onDelete = {
                scope.launch {
                        SkinStorageManager.deleteSkin(context, skin.id)
                        // Refresh the list shown in the sheet after deleting
                        savedList.value = SkinStorageManager.getSavedSkins(context)
                }
            }
        )
    }
}
