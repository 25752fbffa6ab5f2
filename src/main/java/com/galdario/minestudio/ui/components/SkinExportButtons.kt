/*
 * Lays out the Creator's Save and Load buttons side by side, then a titled Export button below
 * them. Save and Load only call back to the caller. Export launches a coroutine in this
 * composable's scope, calls BedrockImporter.importSkinDirectly on the IO dispatcher and then shows
 * a Toast with the outcome. canvasState is taken from the composition that built the tapped
 * button, so the export uses the pixels on screen at that moment.
 */
package com.galdario.minestudio.ui.components

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.R
import com.galdario.minestudio.bedrock.BedrockImporter
import com.galdario.minestudio.skin.model.SkinCanvasState
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import com.galdario.minestudio.ui.theme.minecraftButtonBevel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every export passes this same fixed name, whatever name the skin was saved under.
 */
private const val EXPORT_SKIN_NAME = "MineStudio Skin"

/**
 * Save and Load open the screen's dialog and sheet; Export packs the current canvas as a skin pack
 * and hands it to Minecraft.
 */
@Composable
fun SkinExportButtons(
    canvasState: SkinCanvasState,
    onSave: () -> Unit,
    onLoad: () -> Unit
) {
    val context = LocalContext.current
    // The scope is cancelled when this composable leaves. The blocking import inside withContext
    // is not interrupted, but no Toast follows it.
    val scope = rememberCoroutineScope()

    // The Save/Load row comes first and the export section below it, 8 dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Both row buttons carry weight(1f), so they split the row evenly whatever their
            // labels.
            Button(
                onClick = onSave,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GrassGreenDark, contentColor = White),
                modifier = Modifier.weight(1f).minecraftButtonBevel(isPrimary = true)
            ) {
                Text("Save", fontWeight = FontWeight.Bold)
            }
            // The outlined style and isPrimary = false set Load apart from the filled Save button.
            OutlinedButton(
                onClick = onLoad,
                shape = RoundedCornerShape(4.dp),
                border = BorderStroke(1.5.dp, McBorderBlack),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                modifier = Modifier.weight(1f).minecraftButtonBevel(isPrimary = false)
            ) {
                Text("Load", fontWeight = FontWeight.Bold)
            }
        }

        // The section title comes from string resources, while the button labels are literal
        // strings.
        Text(
            text = stringResource(R.string.export_skin_title),
            color = TextSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        // A quick second tap launches a second, independent export; nothing here disables the
        // button while one runs.
        Button(
            onClick = {
                scope.launch {
                    // Encoding the PNG and writing the pack are file work, kept off the main thread.
                    val result = withContext(Dispatchers.IO) {
                        // The canvas's isSlim is passed along, so a slim canvas exports with the
                        // slim flag.
                        BedrockImporter.importSkinDirectly(context, canvasState.toPngByteArray(), EXPORT_SKIN_NAME, canvasState.isSlim)
                    }
                    // This runs after withContext returns, back on the composition scope's
                    // main-thread dispatcher, where Toasts can be shown. A null e.message makes
                    // the failure text read "Error: null".
                    result
                        .onSuccess {
                            Toast.makeText(context, "Exporting skin to Minecraft...", Toast.LENGTH_SHORT).show()
                        }
                        .onFailure { e ->
                            Toast.makeText(context, "Error: " + e.message, Toast.LENGTH_SHORT).show()
                        }
                }
            },
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GrassGreenDark, contentColor = White),
            modifier = Modifier.fillMaxWidth().minecraftButtonBevel(isPrimary = true)
        ) {
            Text("Export to Minecraft", fontWeight = FontWeight.Bold)
        }
    }
}
