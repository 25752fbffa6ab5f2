/*
 * Renders the skin editor's control panel: tool chips with undo and redo buttons, layer chips, a
 * fixed color palette and a darker-to-lighter slider. Every choice is reported through the
 * callbacks, and nothing here changes SkinCanvasState directly. The palette and the slider share
 * two pieces of local state, a base color and a lightness. The slider derives each outgoing color
 * from that base through adjustLightness. A keyed effect clears the shading whenever
 * state.selectedColor no longer equals that derived color.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.skin.model.EditorTool
import com.galdario.minestudio.skin.model.SkinCanvasState
import com.galdario.minestudio.skin.model.SkinLayer
import com.galdario.minestudio.ui.theme.TextSecondary

/**
 * Opaque ARGB swatches; toInt() on hex literals above Int.MAX_VALUE gives negative Ints, so
 * channel extraction below must use ushr.
 */
private val SOLID_PALETTE = listOf(
    0xFF000000.toInt(), 0xFF2C3E50.toInt(), 0xFF455A64.toInt(), 0xFF7F8C8D.toInt(),
    0xFFBDC3C7.toInt(), 0xFFFFFFFF.toInt(), 0xFFFFE0BD.toInt(), 0xFFFFCD94.toInt(),
    0xFFE0AC69.toInt(), 0xFFC68642.toInt(), 0xFF8D5524.toInt(), 0xFF3E2723.toInt(),
    0xFFB71C1C.toInt(), 0xFFE53935.toInt(), 0xFFFF5722.toInt(), 0xFFFF9800.toInt(),
    0xFFFFC107.toInt(), 0xFFFFEB3B.toInt(), 0xFF8BC34A.toInt(), 0xFF4CAF50.toInt(),
    0xFF2E7D32.toInt(), 0xFF1B5E20.toInt(), 0xFF009688.toInt(), 0xFF00BCD4.toInt(),
    0xFF03A9F4.toInt(), 0xFF2196F3.toInt(), 0xFF1976D2.toInt(), 0xFF0D47A1.toInt(),
    0xFF4A148C.toInt(), 0xFF7B1FA2.toInt(), 0xFF9C27B0.toInt(), 0xFFE91E63.toInt(),
    0xFFF48FB1.toInt(), 0xFFD84315.toInt(), 0xFF795548.toInt(), 0xFF4E342E.toInt()
)

/**
 * Reads currentTool, activeLayer, selectedColor, canUndo and canRedo from state, and re-renders
 * when the caller passes a new state after a callback.
 */
@Composable
fun SkinCreatorControls(
    state: SkinCanvasState,
    onSelectTool: (EditorTool) -> Unit,
    onSelectColor: (Int) -> Unit,
    onSelectLayer: (SkinLayer) -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit
) {
    // remember has no key, so this seed from selectedColor applies only on first composition;
    // after that, the LaunchedEffect below keeps it in step.
    var baseColor by remember { mutableIntStateOf(state.selectedColor) }
    // 0.5 is the neutral point, where adjustLightness takes the else branch with factor 0 and
    // returns the base color unchanged.
    var lightness by remember { mutableFloatStateOf(0.5f) }

    // Reset the base color when the selected color was changed from outside the lightness slider
    LaunchedEffect(state.selectedColor) {
        // Slider output and palette taps both reproduce selectedColor from the current base and
        // lightness, so neither triggers a reset. Only a color set through some other path does.
        if (state.selectedColor != adjustLightness(baseColor, lightness)) {
            baseColor = state.selectedColor
            lightness = 0.5f
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One chip per enum entry, in declaration order, highlighted by equality with
            // state.currentTool.
            EditorTool.values().forEach { tool ->
                SelectorChip(
                    label = tool.displayName,
                    selected = state.currentTool == tool,
                    onClick = { onSelectTool(tool) }
                )
            }
            // The weighted spacer absorbs the leftover width, so undo and redo sit at the row's
            // end.
            Spacer(modifier = Modifier.weight(1f))
            // Disabled buttons ignore taps, so onUndo and onRedo are only called while state
            // reports that a step exists.
            IconButton(onClick = onUndo, enabled = state.canUndo) { Icon(Icons.Filled.Undo, "Undo") }
            IconButton(onClick = onRedo, enabled = state.canRedo) { Icon(Icons.Filled.Redo, "Redo") }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Layer", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Same pattern as the tool chips, keyed on state.activeLayer.
                SkinLayer.values().forEach { layer ->
                    SelectorChip(
                        label = layer.displayName,
                        selected = state.activeLayer == layer,
                        onClick = { onSelectLayer(layer) }
                    )
                }
            }
        }

        // The count comes from the list size, so it stays correct if swatches are added or
        // removed.
        Text(
            text = "Palette (${SOLID_PALETTE.size} colors)",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(SOLID_PALETTE) { colorInt ->
                val selected = baseColor == colorInt
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(Color(colorInt))
                        .clickable {
                            // Base and lightness are set before onSelectColor, so when the effect
                            // runs for the new selectedColor, adjustLightness(colorInt, 0.5)
                            // already matches it and nothing is reset.
                            baseColor = colorInt
                            lightness = 0.5f
                            onSelectColor(colorInt)
                        }
                        .then(
                            if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
                            else Modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
                        )
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This preview shows the shaded result in state.selectedColor, not the unshaded base.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(state.selectedColor))
                    .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(6.dp))
            )
            Text("Darker", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            // Each drag step recomputes from baseColor instead of the previous output, so shading
            // never compounds, and returning to 0.5 restores the exact base.
            Slider(
                value = lightness,
                onValueChange = { newLightness ->
                    lightness = newLightness
                    val adjusted = adjustLightness(baseColor, newLightness)
                    onSelectColor(adjusted)
                },
                modifier = Modifier.weight(1f),
                valueRange = 0f..1f
            )
            Text("Lighter", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

// Below 0.5 scales the color toward black, above 0.5 blends it toward white; alpha is kept
private fun adjustLightness(base: Int, lightness: Float): Int {
    // ushr shifts in zeros, so opaque (negative) colors still yield channel values in 0..255.
    val a = (base ushr 24) and 0xFF
    val r = (base ushr 16) and 0xFF
    val g = (base ushr 8) and 0xFF
    val b = base and 0xFF

    // Example with base 0xFF808080 (r = 128): lightness 0.25 gives factor 0.5 and nr = 64,
    // producing 0xFF404040; lightness 0.75 gives factor 0.5 and nr = 128 + 127 * 0.5 = 191.5,
    // truncated to 191, producing 0xFFBFBFBF.
    return if (lightness < 0.5f) {
        // Lightness 0 gives factor 0 and pure black with the original alpha; the coerce keeps
        // out-of-range inputs within 0..1.
        val factor = (lightness / 0.5f).coerceIn(0f, 1f)
        val nr = (r * factor).toInt().coerceIn(0, 255)
        val ng = (g * factor).toInt().coerceIn(0, 255)
        val nb = (b * factor).toInt().coerceIn(0, 255)
        (a shl 24) or (nr shl 16) or (ng shl 8) or nb
    } else {
        // Lightness 1 gives factor 1, so every channel reaches 255 (white).
        val factor = ((lightness - 0.5f) / 0.5f).coerceIn(0f, 1f)
        // toInt() truncates rather than rounds, so results between factor 0 and 1 can land one
        // step below the exact blend.
        val nr = (r + (255 - r) * factor).toInt().coerceIn(0, 255)
        val ng = (g + (255 - g) * factor).toInt().coerceIn(0, 255)
        val nb = (b + (255 - b) * factor).toInt().coerceIn(0, 255)
        (a shl 24) or (nr shl 16) or (ng shl 8) or nb
    }
}
