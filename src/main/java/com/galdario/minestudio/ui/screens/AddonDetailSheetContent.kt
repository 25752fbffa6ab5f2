/*
 * Renders one add-on's full detail: banner, title with a favorite toggle, metadata, description,
 * optional screenshots, features and instructions, then an install button and, once downloaded, a
 * delete button. The favorite flag is the only state kept here; it is read from and written to
 * DownloadedAddonsManager. All other state comes in as MutableState objects and is written back
 * directly. The install button runs repository.downloadAndInstallAddon in the caller's scope,
 * shows a toast and calls onDownloadChanged on success. The delete button only raises
 * showDeleteConfirm, and the confirm dialog below the column hands the actual delete to
 * DeleteAddonButton.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.galdario.minestudio.data.api.AppUpdateChecker
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.data.repository.DownloadedAddonsManager
import com.galdario.minestudio.ui.components.AddonBannerView
import com.galdario.minestudio.ui.theme.GoldYellow
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.McStoneFill
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianDark
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.RedstoneRed
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import com.galdario.minestudio.ui.theme.minecraftButtonBevel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the add-on detail sheet. All state is owned by AddonDetailSheet, which refreshes
 * currentItem from /api/addon-detail and re-reads isDownloaded when downloading changes.
 */
@Composable
internal fun AddonDetailSheetContent(
    scope: CoroutineScope,
    repository: CatalogRepository,
    context: Context,
    currentItem: MutableState<AddonItem>,
    isDownloaded: MutableState<Boolean>,
    onDownloadChanged: () -> Unit,
    onDismiss: () -> Unit,
    showDeleteConfirm: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    loadingDetail: MutableState<Boolean>
) {
    // Read during composition, so when the caller swaps currentItem for the detailed copy, the
    // whole body recomposes with the new fields.
    val item = currentItem.value
    // Remembered without a key, so the host is read once while this content stays composed; a host
    // changed meanwhile is only seen after the sheet leaves and re-enters composition.
    val host = remember {
        context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE)
            .getString("server_host", "catalog.example") ?: "catalog.example"
    }
    // Keyed on the id, so opening a different add-on re-reads the stored flag, while refreshing
    // the same add-on keeps the current value.
    var isFavorite by remember(item.id) { mutableStateOf(DownloadedAddonsManager.isFavorite(context, item.id)) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp)
    ) {
        AddonBannerView(item = item)
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                item.title,
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
            )
            // toggleFavorite's return value becomes the new flag, so the icon always shows what
            // was persisted rather than a local guess.
            IconButton(onClick = { isFavorite = DownloadedAddonsManager.toggleFavorite(context, item.id) }) {
                Icon(
                    if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "Favorite",
                    tint = if (isFavorite) RedstoneRed else TextSecondary
                )
            }
        }
        Text("by ${item.author}", color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(4.dp))
        // Dot and star separators are escaped code points; each field is shown as given, with no
        // formatting or fallback for empty values.
        Text(
            "v${item.version} \u2022 ${item.fileSize} \u2022 ${item.rating}\u2605",
            color = GoldYellow,
            style = MaterialTheme.typography.labelMedium
        )
        Text(item.edition, color = TextSecondary, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(12.dp))

        // The spinner only sits above the description; the description still shows whatever
        // currentItem holds until the detail refresh replaces it.
        if (loadingDetail.value) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = GrassGreen, strokeWidth = 2.dp)
            Spacer(Modifier.height(8.dp))
        }
        Text(item.description, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)

        // Each optional section is hidden when it has no content; instructions use isNotBlank, so
        // text of only spaces is hidden too.
        if (item.screenshots.isNotEmpty()) {
            AddonDetailSectionTitle("Screenshots")
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item.screenshots.forEach { url ->
                    AsyncImage(
                        // Curated screenshots are relative paths, like the banner icon.
                        model = AppUpdateChecker().normalize(host, url),
                        contentDescription = item.title,
                        modifier = Modifier
                            .width(200.dp)
                            .height(112.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(ObsidianDark),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        if (item.features.isNotEmpty()) {
            AddonDetailSectionTitle("Features")
            item.features.forEach { feature ->
                Text("\u2022 $feature", color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }

        if (item.instructions.isNotBlank()) {
            AddonDetailSectionTitle("Instructions")
            Text(item.instructions, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(20.dp))
        // The coroutine runs in the caller's scope, so it is cancelled with that scope rather than
        // with this content.
        Button(
            onClick = {
                scope.launch {
                    // Set before the suspend call and cleared after it; while true, enabled is
                    // false, so a second tap cannot start a parallel install of the same item.
                    downloading.value = true
                    // An add-on already downloaded is fetched again, so a broken cached file can
                    // be replaced from here.
                    val result = repository.downloadAndInstallAddon(context, currentItem.value, isDownloaded.value)
                    downloading.value = false
                    // On success the caller is told through onDownloadChanged, which is what makes
                    // isDownloaded and the Delete button update.
                    if (result.isSuccess) {
                        Toast.makeText(context, "Opening Minecraft...", Toast.LENGTH_SHORT).show()
                        onDownloadChanged()
                    } else {
                        // A failure with no message shows as "Error: null"; the long duration
                        // leaves time to read server errors such as an HTTP 404.
                        Toast.makeText(
                            context,
                            "Error: ${result.exceptionOrNull()?.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            },
            enabled = !downloading.value,
            modifier = Modifier
                .fillMaxWidth()
                .minecraftButtonBevel(true),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = GrassGreenDark,
                contentColor = White,
                disabledContainerColor = McStoneFill
            )
        ) {
            // The spinner replaces the icon and label, so the button keeps its place but shows no
            // text while downloading.
            if (downloading.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = White, strokeWidth = 2.dp)
            } else {
                Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(
                    "Add to Minecraft",
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
                )
            }
        }

        // Delete is offered only for downloaded add-ons and only raises the confirm flag; nothing
        // is removed until the dialog is confirmed.
        if (isDownloaded.value) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = RedstoneRed),
                border = BorderStroke(1.5.dp, McBorderBlack)
            ) {
                Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Delete", fontWeight = FontWeight.Bold)
            }
        }
    }

    // The dialog sits outside the scrolling column, so it opens over the sheet wherever the column
    // is scrolled; tapping outside only clears the flag and deletes nothing.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                DeleteAddonButton(context, currentItem, isDownloaded, onDownloadChanged, onDismiss, showDeleteConfirm).Content()
            },
            dismissButton = { CancelDeleteButton(showDeleteConfirm).Content() },
            title = { Text("Delete add-on?", fontWeight = FontWeight.ExtraBold) },
            text = {
                Text(
                    "The downloaded file of \"${item.title}\" will be removed from MineStudio storage.",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            },
            containerColor = ObsidianSurface,
            titleContentColor = TextPrimary
        )
    }
}

/**
 * Heading for an optional section, with 16dp above and 6dp below so each block is spaced the same
 * way.
 */
@Composable
private fun AddonDetailSectionTitle(text: String) {
    Spacer(Modifier.height(16.dp))
    Text(
        text,
        color = TextPrimary,
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
    )
    Spacer(Modifier.height(6.dp))
}
