/*
 * Paints one projected face by filling a small quad for each non-zero texel in its mapped skin
 * rectangle. Each texel's corners are placed by bilinear interpolation between the four screen
 * corners, and its colour is scaled by the face's shade.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.galdario.minestudio.skin.model.SkinCanvasState

object Skin3DFaceDrawer {
    /**
     * p0..p3 must be the screen positions of the rect's top-left, top-right, bottom-right and
     * bottom-left corners. A rect with zero width or height draws nothing.
     */
    fun drawFace(
        scope: DrawScope,
        rf: RenderFace,
        p0: Offset, p1: Offset, p2: Offset, p3: Offset,
        state: SkinCanvasState
    ) {
        val mapping = rf.mapping
        val cols = mapping.rect.width
        val rows = mapping.rect.height

        val shade = rf.shade

        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val pixelArgb = state.getPixel(
                    mapping.rect.x + col,
                    mapping.rect.y + row
                )
                // A pixel value of 0 counts as empty and leaves whatever lies beneath visible.
                if (pixelArgb == 0) continue

                // These are the texel's edges as fractions of the face; for example, cols = 8 and
                // col = 2 give u0 = 0.25 and u1 = 0.375.
                val u0 = col.toFloat() / cols
                val u1 = (col + 1).toFloat() / cols
                val v0 = row.toFloat() / rows
                val v1 = (row + 1).toFloat() / rows

                fun interpolate(u: Float, v: Float): Offset {
                    // Bilinear interpolation across the quad (v runs top to bottom)
                    val topX = p0.x + (p1.x - p0.x) * u
                    val topY = p0.y + (p1.y - p0.y) * u
                    val botX = p3.x + (p2.x - p3.x) * u
                    val botY = p3.y + (p2.y - p3.y) * u

                    // The result blends the point at u on the top edge (p0 to p1) with the point
                    // at u on the bottom edge (p3 to p2). So u = v = 0 gives p0, and u = v = 1
                    // gives p2.
                    val x = topX + (botX - topX) * v
                    val y = topY + (botY - topY) * v
                    return Offset(x, y)
                }

                val q0 = interpolate(u0, v0)
                val q1 = interpolate(u1, v0)
                val q2 = interpolate(u1, v1)
                val q3 = interpolate(u0, v1)

                val path = Path().apply {
                    moveTo(q0.x, q0.y)
                    lineTo(q1.x, q1.y)
                    lineTo(q2.x, q2.y)
                    lineTo(q3.x, q3.y)
                    close()
                }

                val baseColor = Color(pixelArgb)
                // Only RGB is shaded, and it is clamped because multipliers above 1 can overflow;
                // for example, red 0.9 times 1.15 is 1.035, which becomes 1.0.
                val shadedColor = Color(
                    red = (baseColor.red * shade).coerceIn(0f, 1f),
                    green = (baseColor.green * shade).coerceIn(0f, 1f),
                    blue = (baseColor.blue * shade).coerceIn(0f, 1f),
                    alpha = baseColor.alpha
                )

                scope.drawPath(path, shadedColor)
            }
        }
    }
}
