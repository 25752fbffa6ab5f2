/*
 * UpdateCard is a Compose card that asks a server whether a newer app build exists and lets the
 * user download and install it. Four remembered states (updateInfo, busy, progress, status) are
 * shared by an automatic check, a manual Check Now button and a download button. Both checks go
 * through AppUpdateChecker.check and write the outcome into updateInfo and the status line. The
 * download button appears only once updateInfo is set, and it passes that info's URL and APK to
 * AppUpdateInstaller. The busy flag disables both buttons and, together with progress, decides
 * when the progress bar shows.
 */
package com.galdario.minestudio.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.data.api.AppUpdateChecker
import com.galdario.minestudio.data.api.AppUpdateInstaller
import com.galdario.minestudio.data.model.AppUpdateInfo
import com.galdario.minestudio.ui.theme.GoldYellow
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.McStoneFill
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.ObsidianDark
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import com.galdario.minestudio.ui.theme.minecraftButtonBevel
import com.galdario.minestudio.ui.theme.minecraftCardBevel
import kotlinx.coroutines.launch

/**
 * Default arguments are evaluated on every call, so when the caller omits checker or installer,
 * each recomposition builds new instances.
 */
@Composable
fun UpdateCard(
    serverHost: String,
    checker: AppUpdateChecker = AppUpdateChecker(),
    installer: AppUpdateInstaller = AppUpdateInstaller()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until the first successful check. A later failed check leaves the previous value
    // in place, so the download button keeps its last target.
    var updateInfo by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Set around every check and download. While true, both buttons are disabled.
    var busy by remember { mutableStateOf(false) }
    // Progress fraction written by the installer callback. LinearProgressIndicator draws values in
    // the 0 to 1 range.
    var progress by remember { mutableFloatStateOf(0f) }
    var status by remember { mutableStateOf("Checking for updates...") }

    // Keyed on serverHost, so the check runs on first composition. If the host changes, the
    // running check is cancelled and a new one starts.
    LaunchedEffect(serverHost) {
        busy = true
        val result = checker.check(serverHost, context)
        busy = false
        if (result.isSuccess) {
            updateInfo = result.getOrNull()
            // The status shows the server's version when an update exists and the installed
            // version otherwise, e.g. "Up to date: 1.2 (Build 12)".
            status = if (updateInfo!!.isUpdateAvailable) {
                "Update available: ${updateInfo!!.serverVersionName} (Build ${updateInfo!!.serverVersionCode})"
            } else {
                "Up to date: ${updateInfo!!.installedVersionName} (Build ${updateInfo!!.installedVersionCode})"
            }
        } else {
            // A null exception message is printed by the string template as the text "null".
            status = "Tap Check Now to retry (${result.exceptionOrNull()?.message})"
        }
    }

    Card(
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(containerColor = ObsidianCard),
        border = BorderStroke(1.5.dp, McBorderBlack),
        modifier = Modifier.fillMaxWidth().minecraftCardBevel()
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                "App Update",
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow)
            )
            // Gold only when a loaded result reports an update. A null updateInfo makes the
            // comparison false, so the text stays secondary.
            Text(status, color = if (updateInfo?.isUpdateAvailable == true) GoldYellow else TextSecondary, style = MaterialTheme.typography.bodySmall)

            // Checks never touch progress and each download resets it when done, so the bar appears
            // only once the running download's callback has reported a value above zero.
            if (busy && progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress }, modifier = Modifier.fillMaxWidth(),
                    color = GrassGreen, trackColor = ObsidianSurface
                )
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Repeats the automatic check on demand, but it shows "Checking server..." first
                // and uses a different failure message.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            status = "Checking server..."
                            val result = checker.check(serverHost, context)
                            busy = false
                            if (result.isSuccess) {
                                updateInfo = result.getOrNull()
                                status = if (updateInfo!!.isUpdateAvailable) {
                                    "Update available: ${updateInfo!!.serverVersionName} (Build ${updateInfo!!.serverVersionCode})"
                                } else {
                                    "Up to date: ${updateInfo!!.installedVersionName} (Build ${updateInfo!!.installedVersionCode})"
                                }
                            } else {
                                status = "Failed: ${result.exceptionOrNull()?.message}"
                            }
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.weight(1f).minecraftButtonBevel(false),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                    border = BorderStroke(1.5.dp, McBorderBlack)
                ) { Text("Check Now") }

                // Copied into a local val because the delegated var cannot be smart-cast. The
                // onClick lambda below then keeps the info that was current when this composition
                // ran.
                val info = updateInfo
                if (info != null) {
                    // Appears only after a check has succeeded at least once.
                    Button(
                        onClick = {
                            scope.launch {
                                busy = true
                                // Each callback value updates progress, which recomposes the bar
                                // while busy is true.
                                val result = installer.downloadAndInstall(context, info.downloadUrl, info.latestApk) { progress = it }
                                busy = false
                                progress = 0f
                                // Download errors go to a Toast rather than to status, so the
                                // status line keeps the last check's text.
                                if (result.isFailure) Toast.makeText(context, "Error: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.weight(1f).minecraftButtonBevel(info.isUpdateAvailable),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (info.isUpdateAvailable) GrassGreenDark else McStoneFill,
                            contentColor = if (info.isUpdateAvailable) White else GrassGreenLight, disabledContainerColor = ObsidianDark)
                    ) {
                        Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        // With no update available, the same download and install of latestApk
                        // still runs, offered as a reinstall.
                        Text(if (info.isUpdateAvailable) "Update" else "Reinstall")
                    }
                }
            }
        }
    }
}
