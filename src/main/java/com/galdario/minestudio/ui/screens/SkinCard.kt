/*
 * Shows one skin as a card with a preview and two actions, Import and Edit, which both fetch the
 * skin's texture bytes on Dispatchers.IO through loadTextureBytes. The preview is an image loaded
 * from previewUrl when that is non-blank, otherwise a non-draggable 3D model built from preset
 * state for the skin's id. One busy flag, shared by both buttons, is set before the download and
 * cleared after it, so both buttons are disabled while either download runs. Import passes the
 * bytes to BedrockImporter, and Edit decodes them into a Bitmap and calls onEdit only when
 * decoding succeeds.
 */
package com.galdario.minestudio.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.galdario.minestudio.bedrock.BedrockImporter
import com.galdario.minestudio.data.model.SkinItem
import com.galdario.minestudio.skin.model.SkinPresets
import com.galdario.minestudio.ui.components.Minecraft3DModelView
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.McStoneFill
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.ObsidianDark
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import com.galdario.minestudio.ui.theme.minecraftButtonBevel
import com.galdario.minestudio.ui.theme.minecraftCardBevel
import com.galdario.minestudio.ui.theme.MinecraftShadow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * onEdit defaults to an empty lambda, so Edit still downloads and decodes the texture, but the
 * Bitmap is dropped when no handler is given.
 */
@Composable
fun SkinCard(
    skin: SkinItem,
    onEdit: (Bitmap) -> Unit = {}
) {
    val context = LocalContext.current
    // The scope is bound to this card's place in composition, so click coroutines launched from it
    // are cancelled when the card leaves composition.
    val scope = rememberCoroutineScope()
    // Each card remembers its own flag, so it survives recomposition but only blocks this card's
    // two buttons, not other cards.
    var busy by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .minecraftCardBevel(),
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(containerColor = ObsidianCard),
        border = BorderStroke(1.5.dp, McBorderBlack)
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(110.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(ObsidianDark)
                    .border(BorderStroke(1.5.dp, McBorderBlack), RoundedCornerShape(4.dp)),
                contentAlignment = Alignment.Center
            ) {
                // An empty or whitespace-only previewUrl takes the 3D preset branch.
                if (skin.previewUrl.isNotBlank()) {
                    AsyncImage(
                        model = skin.previewUrl,
                        contentDescription = skin.name,
                        modifier = Modifier.size(96.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Keyed on skin.id, so the preset state is built once per skin and rebuilt
                    // only when this card is reused for a different id.
                    val state = remember(skin.id) { SkinPresets.getPresetState(skin.id) }
                    Minecraft3DModelView(
                        state = state,
                        modifier = Modifier.size(96.dp),
                        draggable = false
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = skin.name,
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                    shadow = MinecraftShadow
                )
            )
            Text(
                text = "by ${skin.author}",
                color = TextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = {
                        scope.launch {
                            busy = true
                            // withContext suspends the click coroutine until the blocking load
                            // returns, then resumes on the scope's own dispatcher, where the
                            // import and the Toast run.
                            val bytes = withContext(Dispatchers.IO) { loadTextureBytes(skin) }
                            // Cleared as soon as the bytes arrive, before the import starts, so
                            // the buttons re-enable without waiting for importSkinDirectly.
                            busy = false
                            BedrockImporter.importSkinDirectly(context, bytes, skin.name, skin.isSlim)
                            // Shown only after importSkinDirectly has returned.
                            Toast.makeText(context, "Importing ${skin.name} to Minecraft...", Toast.LENGTH_SHORT).show()
                        }
                    },
                    // Disabled while either button's download runs, so it cannot run twice.
                    enabled = !busy,
                    modifier = Modifier.weight(1f).minecraftButtonBevel(true),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GrassGreenDark,
                        contentColor = White,
                        disabledContainerColor = McStoneFill
                    )
                ) {
                    Text("Import")
                }

                OutlinedButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            // Both the download and the decode run on the IO dispatcher, so only
                            // the finished Bitmap, or null, comes back to the click coroutine.
                            val bmp = withContext(Dispatchers.IO) {
                                val data = loadTextureBytes(skin)
                                // decodeByteArray returns null when the bytes are not a decodable
                                // image, for example an HTML error page saved as the texture.
                                BitmapFactory.decodeByteArray(data, 0, data.size)
                            }
                            busy = false
                            // When decoding fails nothing happens: no callback and no message.
                            if (bmp != null) onEdit(bmp)
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.weight(1f).minecraftButtonBevel(false),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                    border = BorderStroke(1.5.dp, McBorderBlack)
                ) {
                    Text("Edit")
                }
            }
        }
    }
}

/**
 * The texture that Import and Edit use. Blocking, so callers run it on Dispatchers.IO.
 */
private fun loadTextureBytes(skin: SkinItem): ByteArray {
    // Any Throwable from building the request or running the call, such as a malformed URL or a
    // network error, becomes null and so leads to the preset bytes.
    val raw = try {
        // The prefix matches both http and https URLs; any other textureUrl, including an empty
        // one, skips the network and goes straight to the preset.
        if (skin.textureUrl.startsWith("http")) {
            // A new client is created for each load.
            val client = OkHttpClient()
            val req = Request.Builder().url(skin.textureUrl).build()
            // use closes the response; an error status or a null body
            // yields null, which falls through to the preset bytes.
            client.newCall(req).execute().use { if (it.isSuccessful) it.body?.bytes() else null }
        } else null
    } catch (_: Throwable) { null }
    // A null from any path (non-http URL, error status, missing body or exception) falls back to
    // the bundled preset bytes for the skin's id.
    return raw ?: SkinPresets.getPresetBytes(skin.id)
}
