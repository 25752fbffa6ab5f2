package com.galdario.minestudio.skin.model

import android.graphics.Bitmap
import com.galdario.minestudio.skin.model.SkinGeometry.TEXTURE_SIZE
import java.io.ByteArrayOutputStream

/**
 * Immutable snapshot of the editor. pixels holds 64×64 ARGB values row by row; the engine always
 * swaps in a new array, so the data class's reference equality on it is enough to spot a change.
 */
data class SkinCanvasState(
    val pixels: IntArray,
    val isSlim: Boolean = false,
    val currentTool: EditorTool = EditorTool.PENCIL,
    val selectedColor: Int = 0xFF000000.toInt(),
    val activeLayer: SkinLayer = SkinLayer.BASE,
    val selectedPart: BodyPart = BodyPart.HEAD,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false
) {
    fun getPixel(x: Int, y: Int): Int = pixels[y * TEXTURE_SIZE + x]

    fun toPngByteArray(): ByteArray {
        val bitmap = Bitmap.createBitmap(pixels, TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }
}
