/*
 * Runs the skin editor screen, which keeps the engine's state flow as canvasState and sends every
 * edit back through engine methods, so the engine owns the pixels, part, layer, tool and model
 * type. The screen itself holds only the selected face and three flags for the 3D dialog, save
 * dialog and load sheet. Two effects tie the canvas to a stored draft: one restores it once at
 * start, the other writes it again after each pixel or model-type change. Saving, loading and
 * gallery import go through SkinStorageManager, SkinLoadSheet and a GetContent launcher, and each
 * ends in an engine call or a storage write.
 */
package com.galdario.minestudio.ui.screens

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galdario.minestudio.data.repository.SkinStorageManager
import com.galdario.minestudio.skin.model.BodyPart
import com.galdario.minestudio.skin.model.PartFace
import com.galdario.minestudio.skin.model.SkinEditorEngine
import com.galdario.minestudio.skin.model.SkinGeometry
import com.galdario.minestudio.skin.model.SkinLayer
import com.galdario.minestudio.ui.components.Minecraft3DModelView
import com.galdario.minestudio.ui.components.SkinCanvasView
import com.galdario.minestudio.ui.components.SkinCreatorControls
import com.galdario.minestudio.ui.components.SkinExportButtons
import com.galdario.minestudio.ui.components.SkinLoadSheet
import com.galdario.minestudio.ui.components.SkinPartFaceSelector
import com.galdario.minestudio.ui.components.SkinSaveDialog
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.minecraftButtonBevel
import com.galdario.minestudio.ui.theme.minecraftCardBevel
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import kotlinx.coroutines.launch

/**
 * The default engine is remembered, so it lives as long as this composition; a caller that passes
 * its own engine keeps it across recompositions and can share it elsewhere.
 */
@Composable
fun SkinCreatorScreen(engine: SkinEditorEngine = remember { SkinEditorEngine() }) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // every child that reads canvasState.
    val canvasState by engine.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The face lives only here, not in engine state; it feeds the mapping lookup and the selector,
    // so it is not part of what is drafted or saved.
    var face by remember { mutableStateOf(PartFace.FRONT) }
    var showFull3DDialog by remember { mutableStateOf(false) }
    var showSaveDialog by remember { mutableStateOf(false) }
    var showLoadSheet by remember { mutableStateOf(false) }

    // Restore the stored draft on launch while the canvas is still empty.
    LaunchedEffect(Unit) {
        // canvasState here is the value read when the effect first runs, before any edit in this
        // composition.
        val recentDraft = SkinStorageManager.loadDraft(context)
        // The draft is applied only if every pixel value is 0; if anything is already on the
        // canvas, for example an engine passed in with loaded pixels, the draft is ignored.
        if (recentDraft != null && canvasState.pixels.all { it == 0 }) {
            engine.loadState(recentDraft)
        }
    }

    // Store a draft whenever the canvas changes and is not empty.
    LaunchedEffect(canvasState.pixels, canvasState.isSlim) {
        // The effect restarts whenever pixels or isSlim change, which cancels a write still
        // running from the previous key. An all-zero canvas is never written, so clearing the
        // canvas does not overwrite the stored draft with a blank one.
        if (canvasState.pixels.any { it != 0 }) {
            SkinStorageManager.saveDraft(context, canvasState)
        }
    }

    // Gallery image import.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // runCatching turns a failure to open or decode the stream into the error toast. If
            // openInputStream returns null, use is skipped and no toast appears at all.
            runCatching {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val bmp = BitmapFactory.decodeStream(input)
                    if (bmp != null) {
                        engine.loadBitmap(bmp)
                        Toast.makeText(context, "Imported custom skin!", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Could not decode image", Toast.LENGTH_SHORT).show()
                    }
                }
            }.onFailure { e ->
                Toast.makeText(context, "Error: " + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The lookup is redone only when part, face or active layer changes. If a combination has no
    // mapping, the head front base mapping is used instead, and the !! throws if even that is
    // absent.
    val mapping = remember(canvasState.selectedPart, face, canvasState.activeLayer) {
        SkinGeometry.findMapping(canvasState.selectedPart, face, canvasState.activeLayer)
            ?: SkinGeometry.findMapping(BodyPart.HEAD, PartFace.FRONT, SkinLayer.BASE)!!
    }

    // The whole screen scrolls vertically, so the fixed 220dp preview row and the controls below
    // it stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header with title and Save/Load buttons.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("Skin Creator", color = TextPrimary, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold, shadow = MinecraftShadow))
                Text("2D Canvas & 3D Live Preview", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            }
            
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both this button and the bottom panel's save action only raise showSaveDialog;
                // the actual write happens in the dialog's onSave.
                Button(
                    onClick = { showSaveDialog = true },
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GrassGreenDark, contentColor = White),
                    modifier = Modifier.height(36.dp).minecraftButtonBevel(isPrimary = true),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text("Save", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
                OutlinedButton(
                    onClick = { showLoadSheet = true },
                    shape = RoundedCornerShape(4.dp),
                    border = BorderStroke(1.5.dp, McBorderBlack),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                    modifier = Modifier.height(36.dp).minecraftButtonBevel(isPrimary = false),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text("Load", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Body part and face selector
        SkinPartFaceSelector(
            selectedPart = canvasState.selectedPart,
            selectedFace = face,
            onPartSelect = { engine.setBodyPart(it) },
            onFaceSelect = { face = it }
        )

        // Side-by-side 2D canvas and 3D live preview.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Main 2D Flat canvas viewer
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // Touch coordinates and the four bounds are passed to engine.onPixelTouched
                // unchanged; since the canvas draws through the remembered mapping, switching
                // part, face or layer changes which region of the skin it edits.
                SkinCanvasView(
                    state = canvasState,
                    mapping = mapping,
                    onPixelTouch = { px, py, minX, maxX, minY, maxY ->
                        engine.onPixelTouched(px, py, minX, maxX, minY, maxY)
                    },
                    modifier = Modifier.fillMaxHeight()
                )
            }

            // The canvas box takes the remaining width through weight(1f), after this 8dp gap and
            // the fixed 110dp preview card are laid out.
            Spacer(Modifier.width(8.dp))

            // Dynamic 3D live character rendering card viewport (click opens full dialog).
            Card(
                modifier = Modifier
                    .size(width = 110.dp, height = 210.dp)
                    .clickable { showFull3DDialog = true }
                    .minecraftCardBevel(),
                shape = RoundedCornerShape(4.dp),
                border = BorderStroke(1.5.dp, McBorderBlack)
            ) {
                // draggable is false here, so the small preview does not rotate; tapping the card
                // runs its clickable and opens the full dialog.
                Minecraft3DModelView(
                    state = canvasState,
                    modifier = Modifier.fillMaxSize(),
                    draggable = false
                )
            }
        }

        // Expanded interactive 3D viewer dialog (tap card).
        if (showFull3DDialog) {
            // The dialog reads the same canvasState as the inline preview, so it shows the current
            // edits; both onDismissRequest and Done only reset the flag.
            AlertDialog(
                onDismissRequest = { showFull3DDialog = false },
                confirmButton = {
                    TextButton(onClick = { showFull3DDialog = false }) {
                        Text("Done")
                    }
                },
                title = {
                    Text("Full 360° Preview!", fontWeight = FontWeight.Bold)
                },
                text = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This hint matches the draggable model shown below it, the only view on
                        // this screen where dragging rotates the character.
                        Text(
                            "Drag to rotate character in 360°",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // draggable is true only in this dialog, where dragging rotates the
                        // model.
                        Minecraft3DModelView(
                            state = canvasState,
                            modifier = Modifier.size(280.dp),
                            draggable = true
                        )
                    }
                }
            )
        }

        // Tool, color and layer controls
        SkinCreatorControls(
            state = canvasState,
            onSelectTool = { engine.setTool(it) },
            onSelectColor = { engine.setColor(it) },
            onSelectLayer = { engine.setLayer(it) },
            onUndo = { engine.undo() },
            onRedo = { engine.redo() }
        )

        // Save & Load actions bottom panel
        SkinExportButtons(
            canvasState = canvasState,
            onSave = { showSaveDialog = true },
            onLoad = { showLoadSheet = true }
        )

        // Save dialog
        if (showSaveDialog) {
            // The dialog starts with the name "My Skin" and the current model type. On save it
            // closes first, then updates the engine's model type, then starts the storage write in
            // the screen's coroutine scope.
            SkinSaveDialog(
                initialName = "My Skin",
                initialSlim = canvasState.isSlim,
                onDismiss = { showSaveDialog = false },
                onSave = { name, slim ->
                    showSaveDialog = false
                    engine.setModelType(slim)
                    scope.launch {
                        // slim is set on the saved copy and not read from canvasState. The new
                        // model type set just above may not have been collected into canvasState
                        // yet when this coroutine runs.
                        SkinStorageManager.saveSkin(context, name, canvasState.copy(isSlim = slim))
                    }
                }
            )
        }

        // Skin load sheet
        if (showLoadSheet) {
            SkinLoadSheet(
                onDismiss = { showLoadSheet = false },
                onLoadFile = { bitmap, isSlim ->
                    engine.loadBitmap(bitmap, isSlim)
                    Toast.makeText(context, "Loaded skin!", Toast.LENGTH_SHORT).show()
                },
                onImportGallery = {
                    launcher.launch("image/*")
                },
                onCreateNew = {
                    engine.resetBlank()
                    scope.launch { SkinStorageManager.clearDraft(context) }
                    Toast.makeText(context, "Started new blank skin", Toast.LENGTH_SHORT).show()
                }
            )
        }
    }
}
