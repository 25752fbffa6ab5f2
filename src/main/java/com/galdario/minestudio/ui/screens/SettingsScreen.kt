/*
 * Shows a settings screen that loads a saved server host from private shared preferences into
 * Compose state, lets the user type a host or pick one of two presets, and writes every change
 * back at once. The current host is passed to UpdateCard, so that card recomposes with each edit.
 * Every host change goes through the local setHost helper, which updates the screen state and the
 * stored value together. A second card shows the package's version name and build code, looked up
 * once and kept for the life of this composition.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.ui.theme.DiamondCyan
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.minecraftCardBevel
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianBorder
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.ObsidianSurface
import com.galdario.minestudio.ui.theme.TextMuted
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary

/**
 * The preference key is used for the initial read and for every write in setHost, so both must
 * keep the same name.
 */
private const val PREF_HOST = "server_host"
/**
 * This is the fallback when nothing is stored, and the Set Public chip also writes it.
 */
private const val DEFAULT_HOST = "minestudio.example"
/**
 * The Set Local chip writes this preset, which carries a port, so a stored host may be a
 * host-and-port string rather than a bare name.
 */
private const val LOCAL_HOST = "192.168.4.57:8890"

@Composable
fun SettingsScreen() {
    val ctx = LocalContext.current
    // remember keeps one SharedPreferences handle across recompositions instead of looking it up
    // on every pass.
    val prefs = remember { ctx.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE) }
    // The saved value is read only on first composition, and later changes arrive through setHost.
    // getString is nullable to Kotlin, so the elvis guarantees a non-null String.
    var host by remember { mutableStateOf(prefs.getString(PREF_HOST, DEFAULT_HOST) ?: DEFAULT_HOST) }

    // Updates the shown host and persists it
    fun setHost(v: String) {
        host = v
        // apply() queues the write asynchronously, so saving on every keystroke does not block the
        // UI thread.
        prefs.edit().putString(PREF_HOST, v).apply()
    }

    // The vertical scroll lets the cards stay reachable on screens too short to fit them all.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            "Settings",
            color = TextPrimary,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontWeight = FontWeight.Bold,
                shadow = MinecraftShadow
            )
        )

        // Server Settings
        Card(
            modifier = Modifier.fillMaxWidth().minecraftCardBevel(),
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(containerColor = ObsidianCard),
            border = BorderStroke(1.5.dp, McBorderBlack)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Update Server", color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                // Every keystroke is saved immediately, so there is no separate save step.
                // Clearing the field stores an empty string, and on the next launch getString
                // returns that empty string rather than the default, because a value now exists
                // under the key.
                OutlinedTextField(
                    value = host,
                    onValueChange = { setHost(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Server Host e.g. minestudio.example", maxLines = 2) },
                    shape = RoundedCornerShape(4.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedContainerColor = ObsidianSurface,
                        unfocusedContainerColor = ObsidianSurface,
                        focusedBorderColor = GrassGreenLight,
                        unfocusedBorderColor = McBorderBlack
                    )
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both chips overwrite whatever was typed, going through setHost so the preset
                    // is also persisted.
                    AssistChip(
                        onClick = { setHost(DEFAULT_HOST) },
                        label = { Text("Set Public") },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = ObsidianSurface,
                            labelColor = DiamondCyan
                        ),
                        border = AssistChipDefaults.assistChipBorder(enabled = true, borderColor = ObsidianBorder)
                    )
                    AssistChip(
                        onClick = { setHost(LOCAL_HOST) },
                        label = { Text("Set Local") },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = ObsidianSurface,
                            labelColor = GrassGreenLight
                        ),
                        border = AssistChipDefaults.assistChipBorder(enabled = true, borderColor = ObsidianBorder)
                    )
                }
            }
        }

        // UpdateCard receives the live host value, so it always sees the latest edit or preset.
        UpdateCard(host)

        // About
        val appVer = remember {
            // The surrounding remember computes this label once, and runCatching turns any
            // exception from the package lookup into the fixed fallback string instead of crashing
            // the screen.
            runCatching {
                // API 33 and later need the PackageInfoFlags overload, while older releases only
                // have the deprecated int-flags form, and both pass no extra flags.
                val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION") ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                }
                // longVersionCode exists from API 28, and older releases widen the int versionCode
                // to Long. For example, version name "2.0" with code 15 gives "2.0 (Build 15)".
                val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
                "${pi.versionName} (Build $code)"
            }.getOrDefault("1.2.0")
        }
        Card(
            modifier = Modifier.fillMaxWidth().minecraftCardBevel(),
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(containerColor = ObsidianCard),
            border = BorderStroke(1.5.dp, McBorderBlack)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("About MineStudio", color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                // The label computed above is shown here, either the package's real version text
                // or the fallback string.
                Text("App Version: $appVer", color = DiamondCyan, style = MaterialTheme.typography.bodySmall)
                Text("Target: Minecraft Bedrock Edition", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                Text("Optimized for Samsung & Amazon Fire Tablets", color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
