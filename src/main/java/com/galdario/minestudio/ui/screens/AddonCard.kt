/*
 * Renders one catalog addon as a tappable card with a banner, a tag row, a title, a two-line
 * description, the rating and size, and an install button. Tapping the card body calls onClick.
 * The button launches the caller-supplied onInstall suspend function with the given repository and
 * the current Android context. A local isInstalling flag links the two halves: while onInstall
 * runs it disables the button and swaps its label for a spinner, and because it is also a key of
 * the downloaded-state read, clearing it makes the Downloaded badge query DownloadedAddonsManager
 * again. The outcome of onInstall is reported with a Toast.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.data.repository.DownloadedAddonsManager
import com.galdario.minestudio.ui.components.AddonBannerView
import com.galdario.minestudio.ui.theme.DiamondCyan
import com.galdario.minestudio.ui.theme.GoldYellow
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.McStoneFill
import com.galdario.minestudio.ui.theme.minecraftButtonBevel
import com.galdario.minestudio.ui.theme.minecraftCardBevel
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White

import kotlinx.coroutines.launch

/**
 * Minecraft-style addon card with 1.5dp border, flat corners and beveled edges.
 */
@Composable
fun AddonCard(
    item: AddonItem,
    onClick: () -> Unit,
    onInstall: suspend (CatalogRepository, Context) -> Result<Unit>,
    repository: CatalogRepository,
    index: Int = 0,
    downloadRevision: Int = 0
) {
    // The composition's Android context has three uses: the downloaded-state lookup, the argument
    // passed to onInstall, and the Toasts shown after an install attempt.
    val context = LocalContext.current
    // Coroutines started from this scope are cancelled when the card leaves the composition, so an
    // install still running at that point is cancelled with it.
    val scope = rememberCoroutineScope()
    // True only between the start and end of one onInstall call; it drives the button's enabled
    // state and content, and it is a key of the downloaded-state read below.
    var isInstalling by remember { mutableStateOf(false) }
    // Re-read from DownloadedAddonsManager only when one of these keys changes, not on every
    // recomposition. Keying on isInstalling means the badge refreshes when an install finishes and
    // the flag drops back to false. Keying on index forces a fresh read when the card's position
    // changes, and downloadRevision when a download or delete happens in the detail sheet.
    val isDownloaded = remember(item.id, isInstalling, index, downloadRevision) { DownloadedAddonsManager.isDownloaded(context, item.id) }

    // The whole card forwards taps to onClick, while taps on the install button go to that
    // button's own handler instead.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .minecraftCardBevel(),
        shape = RoundedCornerShape(4.dp), // Minecraft flat squarish corners
        colors = CardDefaults.cardColors(containerColor = ObsidianCard),
        border = BorderStroke(1.5.dp, McBorderBlack)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Banner
            AddonBannerView(item = item)
            Spacer(Modifier.height(8.dp))
            // Tag row
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Downloaded badge
                if (isDownloaded) {
                    // Shown first in the tag row, and only when the remembered lookup reports the
                    // addon as downloaded; otherwise the row starts with the Types tag.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = GoldYellow.copy(alpha = 0.2f),
                        border = BorderStroke(1.dp, GoldYellow.copy(alpha = 0.4f))
                    ) {
                        Text(
                            "Downloaded",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = GoldYellow,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Types tag (always shown)
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = GrassGreen.copy(alpha = 0.18f),
                    border = BorderStroke(1.dp, GrassGreen.copy(alpha = 0.35f))
                ) {
                    // This label is fixed text and does not change with the item.
                    Text(
                        text = "Types",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = GrassGreen,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Pack type extension tag
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = DiamondCyan.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, DiamondCyan.copy(alpha = 0.3f))
                ) {
                    // Prefixes the pack type's extension with a dot, so an extension value ext is
                    // shown as .ext.
                    Text(
                        text = ".${item.packType.extension}",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = DiamondCyan,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Title (Minecraft Bold with shadow)
            Text(
                item.title,
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
            )
            // Description
            Text(
                item.description,
                color = TextSecondary,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(8.dp))
            // SpaceBetween puts the rating and size group at the start edge and the install button
            // at the end edge of the full card width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Appends a star to the rating, so a rating of 4.5 reads 4.5★; the value is
                    // printed as its string form gives it, with no rounding applied here.
                    Text(
                        "${item.rating}\u2605",
                        color = GoldYellow,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Starts with a space and a bullet so it continues the rating text, giving for
                    // example 4.5★ • 12 MB when fileSize renders as 12 MB.
                    Text(
                        " \u2022 ${item.fileSize}",
                        color = TextSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The click lambda is remembered against these four inputs, so recomposition
                // reuses the same instance. It still sees the current isInstalling because the
                // delegated variable reads and writes through the one MutableState that remember
                // keeps.
                Button(
                    onClick = remember(scope, onInstall, repository, context) {
                        {
                            // Launching keeps the click handler from blocking. The coroutine runs
                            // on the composition's UI dispatcher, so the state writes and Toasts
                            // below happen on the main thread.
                            scope.launch {
                                // Set before the suspend call so the button disables and shows the
                                // spinner while onInstall is pending, which stops further taps
                                // from starting another install once the card recomposes.
                                isInstalling = true
                                // onInstall reports success or failure through the returned
                                // Result, and the code below branches only on that value.
                                val result = onInstall(repository, context)
                                // Cleared before either Toast so the button re-enables. Since
                                // isInstalling is a remember key, the downloaded lookup also runs
                                // again and can reveal the badge.
                                isInstalling = false
                                if (result.isSuccess) {
                                    // A success only shows this short notice; the card itself does
                                    // not navigate anywhere.
                                    Toast.makeText(
                                        context,
                                        "Opening Minecraft...",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    // Shows the failure's exception message for the long duration;
                                    // an exception with a null message is displayed as Error:
                                    // null.
                                    Toast.makeText(
                                        context,
                                        "Error: ${result.exceptionOrNull()?.message}",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    },
                    enabled = !isInstalling,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GrassGreenDark,
                        contentColor = White,
                        disabledContainerColor = McStoneFill
                    ),
                    modifier = Modifier.minecraftButtonBevel(true)
                ) {
                    // For as long as isInstalling is true, the spinner replaces the icon and label
                    // at the same 16dp size as the icon.
                    if (isInstalling) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // With a null contentDescription the icon is treated as decorative, so
                        // accessibility services announce only the button's text label.
                        Icon(
                            Icons.Default.Download,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "Add to Minecraft",
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.Bold,
                                shadow = MinecraftShadow
                            )
                        )
                    }
                }
            }
        }
    }
}
