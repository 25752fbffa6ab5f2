/*
 * Shows one addon in a modal bottom sheet and loads fuller details for it from the catalog host
 * saved in private preferences, or from a built-in default host. The sheet owns the state holders
 * for the item, the loading and downloading flags, the download status and the delete
 * confirmation. It hands all of them to AddonDetailSheetContent, which reads and changes them
 * directly.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.AddonDetailInfo
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.data.repository.DownloadedAddonsManager
import com.galdario.minestudio.ui.theme.ObsidianSurface

@Composable
fun AddonDetailSheet(
    item: AddonItem,
    onDismiss: () -> Unit,
    repository: CatalogRepository,
    onDownloadChanged: () -> Unit = {}
) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE) }
    // Because remember has no keys here, the host is read once, so a preference change does not
    // reach a sheet that is already open.
    val host = remember { prefs.getString("server_host", "catalog-server.example") ?: "catalog-server.example" }
    val scope = rememberCoroutineScope()
    val downloading = remember { mutableStateOf(false) }

    // Keyed by item.id, so a different addon starts from a fresh copy, while a new item with the
    // same id keeps the copy that was already enriched.
    val currentItem = remember(item.id) { mutableStateOf(item) }
    val loadingDetail = remember(item.id) { mutableStateOf(false) }
    // Download status is re-read whenever the downloading flag changes
    val isDownloaded = remember(item.id, downloading.value) {
        mutableStateOf(DownloadedAddonsManager.isDownloaded(context, item.id))
    }
    val showDeleteConfirm = remember { mutableStateOf(false) }

    // Restarts whenever the id or host changes, and cancels a fetch that is still running.
    LaunchedEffect(item.id, host) {
        loadingDetail.value = true
        // A null result leaves the item as it is. A blank description or an empty screenshot list
        // keeps the current value, so a detail with an empty description and two screenshots
        // replaces only the screenshots.
        repository.fetchAddonDetail(host, item.id)?.let { detail: AddonDetailInfo ->
            currentItem.value = currentItem.value.copy(
                description = detail.description.ifBlank { currentItem.value.description },
                screenshots = detail.screenshots.ifEmpty { currentItem.value.screenshots }
            )
        }
        loadingDetail.value = false
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = ObsidianSurface) {
        // The content composable gets the same state objects, so changes made by its buttons are
        // seen here.
        AddonDetailSheetContent(
            scope = scope,
            repository = repository,
            context = context,
            currentItem = currentItem,
            isDownloaded = isDownloaded,
            onDownloadChanged = onDownloadChanged,
            onDismiss = onDismiss,
            showDeleteConfirm = showDeleteConfirm,
            downloading = downloading,
            loadingDetail = loadingDetail
        )
    }
}
