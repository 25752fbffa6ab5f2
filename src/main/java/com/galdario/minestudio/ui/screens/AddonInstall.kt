/*
 * Installs one add-on through the repository, telling it whether the add-on is already downloaded,
 * and increments the shared revision counter only when the install succeeds.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.data.repository.DownloadedAddonsManager

internal suspend fun installAddon(
    repository: CatalogRepository,
    context: Context,
    item: AddonItem,
    downloadRevision: MutableState<Int>,
): Result<Unit> {
    // Bumping the revision lets the screen re-read the downloaded status.
    val result = repository.downloadAndInstallAddon(context, item, DownloadedAddonsManager.isDownloaded(context, item.id))
    if (result.isSuccess) {
        downloadRevision.value++
    }
    // A failure is passed back to the caller unchanged, and the revision stays as it was.
    return result
}
