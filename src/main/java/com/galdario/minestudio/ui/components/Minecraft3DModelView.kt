/*
 * Draws a rotatable 3D skin model on a Compose Canvas, and lets the user turn it by dragging when
 * draggable is true. On each draw, every box in Minecraft3DGeometry.PARTS has its vertices rotated
 * by rotY and then rotX. Each of a box's six faces becomes a RenderFace only when SkinGeometry has
 * a base-layer mapping for it. The faces are then sorted by average depth, projected to screen
 * offsets around the canvas centre, and passed one at a time to Skin3DFaceDrawer, which paints
 * texels read from the shared SkinCanvasState.
 */
package com.galdario.minestudio.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

import com.galdario.minestudio.skin.model.Minecraft3DGeometry
import com.galdario.minestudio.skin.model.PartFace
import com.galdario.minestudio.skin.model.SkinCanvasState
import com.galdario.minestudio.skin.model.SkinGeometry
import com.galdario.minestudio.skin.model.SkinLayer

@Composable
fun Minecraft3DModelView(
    state: SkinCanvasState,
    modifier: Modifier = Modifier,
    draggable: Boolean = true
) {
    // The rotation angles survive recomposition, and changing them during a drag redraws the
    // Canvas; the nonzero starting values give a slightly turned view.
    var rotY by remember { mutableFloatStateOf(0.45f) }
    var rotX by remember { mutableFloatStateOf(0.12f) }

    val gestureModifier = if (draggable) {
        modifier.pointerInput(Unit) {
            detectDragGestures { change, dragAmount ->
                change.consume()
                rotY += dragAmount.x * 0.015f
                // Yaw grows without limit or wrapping, but pitch is clamped to [-0.5, 0.5].
                // Dragging down 10 px lowers rotX by 0.15.
                rotX = (rotX - dragAmount.y * 0.015f).coerceIn(-0.5f, 0.5f)
            }
        }
    } else {
        modifier
    }

    Canvas(modifier = gestureModifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // One model unit spans minDimension / 42 pixels, so the model fits the smaller side; for
        // example, a 420 by 630 canvas gives 10 px per unit.
        val scale = size.minDimension / 42f

        val projectedFaces = mutableListOf<RenderFace>()

        for (box in Minecraft3DGeometry.PARTS) {
            val verts = Minecraft3DGeometry.getVertices(box)
            val rotated = verts.map { v ->
                v.rotateY(rotY).rotateX(rotX)
            }

            // The indices pick corners from the box's vertex list, and their order decides which
            // corner becomes p0..p3 and so how the texture is oriented. Faces without a mapping
            // are dropped.
            val addFace = { face: PartFace, i0: Int, i1: Int, i2: Int, i3: Int, lightMul: Float ->
                val v0 = rotated[i0]
                val v1 = rotated[i1]
                val v2 = rotated[i2]
                val v3 = rotated[i3]
                val avgZ = (v0.z + v1.z + v2.z + v3.z) / 4f
                val mapping = SkinGeometry.findMapping(box.part, face, SkinLayer.BASE)
                if (mapping != null) {
                    projectedFaces.add(RenderFace(box.part, face, mapping, listOf(v0, v1, v2, v3), avgZ, lightMul))
                }
            }

            // lightMul is a fixed brightness for each face: the top is brightest at 1.15, the
            // sides are 0.85, the back is 0.75 and the bottom is darkest at 0.65.
            addFace(PartFace.FRONT, 7, 6, 5, 4, 1.0f)
            addFace(PartFace.BACK, 2, 3, 0, 1, 0.75f)
            addFace(PartFace.LEFT, 6, 2, 1, 5, 0.85f)
            addFace(PartFace.RIGHT, 3, 7, 4, 0, 0.85f)
            addFace(PartFace.TOP, 3, 2, 6, 7, 1.15f)
            addFace(PartFace.BOTTOM, 4, 5, 1, 0, 0.65f)
        }

        // Painter's algorithm sorting (farthest Z first)
        projectedFaces.sortBy { it.avgZ }

        // No faces are culled, so occlusion depends entirely on this sorted order, with later
        // faces painting over earlier ones.
        for (face in projectedFaces) {
            val v0 = face.verts[0]
            val v1 = face.verts[1]
            val v2 = face.verts[2]
            val v3 = face.verts[3]

            // Y is subtracted because screen y grows downward while model y grows upward.
            val p0 = Offset(cx + v0.x * scale, cy - v0.y * scale)
            val p1 = Offset(cx + v1.x * scale, cy - v1.y * scale)
            val p2 = Offset(cx + v2.x * scale, cy - v2.y * scale)
            val p3 = Offset(cx + v3.x * scale, cy - v3.y * scale)

            Skin3DFaceDrawer.drawFace(
                scope = this,
                rf = face,
                p0 = p0, p1 = p1, p2 = p2, p3 = p3,
                state = state
            )
        }
    }
}
