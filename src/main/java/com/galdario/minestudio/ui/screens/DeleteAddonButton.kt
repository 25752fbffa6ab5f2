/*
 * Confirming a delete removes the stored addon through DownloadedAddonsManager, then updates the
 * shared flags, shows a toast, notifies the parent and closes the sheet.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.DownloadedAddonsManager

internal class DeleteAddonButton(
    private val context: Context,
    private val currentItem: MutableState<AddonItem>,
    private val isDownloaded: MutableState<Boolean>,
    private val onDownloadChanged: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // The flag is set to false directly so the sheet shows the new status at once, and
        // onDownloadChanged runs before onDismiss, so the parent is told about the change before
        // the sheet closes.
        TextButton(onClick = {
            DownloadedAddonsManager.deleteDownloadedAddon(context, currentItem.value)
            isDownloaded.value = false
            showDeleteConfirm.value = false
            Toast.makeText(context, "Deleted from MineStudio storage", Toast.LENGTH_SHORT).show()
            onDownloadChanged()
            onDismiss()
        }) { DeleteLabel() }
    }
}

@Composable
internal fun DeleteLabel() = Text("Delete")
