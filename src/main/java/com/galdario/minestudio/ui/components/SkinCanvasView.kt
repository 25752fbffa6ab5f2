/*
 * Draws one rectangular region of the skin texture, scaled so each texture pixel becomes one
 * filled cell, and turns taps and drags back into texture coordinates. Both gesture handlers map a
 * touch position to a cell, clamp it inside the region, add the region origin, and pass the
 * region's inclusive bounds to the callback. Drawing reads every cell from state on each draw.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import com.galdario.minestudio.skin.model.FaceMapping
import com.galdario.minestudio.skin.model.SkinCanvasState

/**
 * Renders one FaceMapping region as a tappable, drawable canvas.
 */
@Composable
fun SkinCanvasView(
    state: SkinCanvasState,
    mapping: FaceMapping,
    onPixelTouch: (x: Int, y: Int, minX: Int, maxX: Int, minY: Int, maxY: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val rect = mapping.rect
    val widthPx = rect.width
    val heightPx = rect.height
    // Width over height, so a 8x12 region gives about 0.667 and the cells stay square.
    val aspect = widthPx.toFloat() / heightPx

    Canvas(
        modifier = modifier
            .aspectRatio(aspect, matchHeightConstraintsFirst = true)
            .pointerInput(mapping) {
                detectTapGestures { pos ->
                    val px = (pos.x / (size.width.toFloat() / widthPx)).toInt().coerceIn(0, widthPx - 1)
                    val py = (pos.y / (size.height.toFloat() / heightPx)).toInt().coerceIn(0, heightPx - 1)
                    // Sends absolute texture coordinates, then the region's min and max X and Y,
                    // all inclusive.
                    onPixelTouch(
                        rect.x + px,
                        rect.y + py,
                        rect.x, rect.x + widthPx - 1,
                        rect.y, rect.y + heightPx - 1
                    )
                }
            }
            .pointerInput(mapping) {
                // Reports each drag movement, so dragging paints a trail; keying on mapping
                // restarts the detector when the region changes.
                detectDragGestures { change, _ ->
                    val px = (change.position.x / (size.width.toFloat() / widthPx)).toInt().coerceIn(0, widthPx - 1)
                    val py = (change.position.y / (size.height.toFloat() / heightPx)).toInt().coerceIn(0, heightPx - 1)
                    onPixelTouch(
                        rect.x + px,
                        rect.y + py,
                        rect.x, rect.x + widthPx - 1,
                        rect.y, rect.y + heightPx - 1
                    )
                }
            }
    ) {
        val cellW = size.width / widthPx
        val cellH = size.height / heightPx

        for (py in 0 until heightPx) {
            for (px in 0 until widthPx) {
                val argb = state.getPixel(rect.x + px, rect.y + py)
                // A value of 0 counts as empty and shows a two-tone checkerboard that alternates
                // by the parity of px plus py.
                val color = if (argb == 0) {
                    // checkerboard for transparency
                    if ((px + py) % 2 == 0) Color(0xFF333538) else Color(0xFF282A2D)
                } else {
                    Color(argb)
                }
                drawRect(
                    color = color,
                    topLeft = Offset(px * cellW, py * cellH),
                    size = Size(cellW, cellH)
                )
            }
        }
    }
}
