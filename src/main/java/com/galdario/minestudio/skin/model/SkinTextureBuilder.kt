/*
 * Paints a square ARGB pixel array through chainable calls and hands out snapshots of it.
 * fillRect, fillFace and fillPart all write through setPixel, which clips to the texture.
 * buildState copies the array, so later painting leaves earlier states unchanged.
 */
package com.galdario.minestudio.skin.model

import com.galdario.minestudio.skin.model.SkinGeometry.TEXTURE_SIZE

class SkinTextureBuilder {
    // 64x64 ARGB texture
    private val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)

    fun setPixel(x: Int, y: Int, color: Int): SkinTextureBuilder {
        // Out-of-range coordinates are silently ignored; the index is row-major, y * TEXTURE_SIZE
        // + x.
        if (x in 0 until TEXTURE_SIZE && y in 0 until TEXTURE_SIZE) {
            pixels[y * TEXTURE_SIZE + x] = color
        }
        return this
    }

    fun fillRect(x: Int, y: Int, w: Int, h: Int, color: Int): SkinTextureBuilder {
        for (py in y until y + h) {
            for (px in x until x + w) {
                setPixel(px, py, color)
            }
        }
        return this
    }

    fun fillFace(part: BodyPart, face: PartFace, layer: SkinLayer, color: Int): SkinTextureBuilder {
        // When no mapping exists for this part, face and layer, the texture is left untouched.
        val mapping = SkinGeometry.findMapping(part, face, layer) ?: return this
        return fillRect(mapping.rect.x, mapping.rect.y, mapping.rect.width, mapping.rect.height, color)
    }

    fun fillPart(part: BodyPart, layer: SkinLayer, baseColor: Int, shadeDelta: Int = 0): SkinTextureBuilder {
        for (face in PartFace.values()) {
            val mapping = SkinGeometry.findMapping(part, face, layer) ?: continue
            val rect = mapping.rect
            for (py in rect.y until rect.y + rect.height) {
                for (px in rect.x until rect.x + rect.width) {
                    // Checkerboard shading: every other pixel is shifted by shadeDelta
                    val offset = if (shadeDelta != 0 && (px + py) % 2 == 0) shadeDelta else 0
                    val newR = (ArgbColor.red(baseColor) + offset).coerceIn(0, 255)
                    val newG = (ArgbColor.green(baseColor) + offset).coerceIn(0, 255)
                    val newB = (ArgbColor.blue(baseColor) + offset).coerceIn(0, 255)
                    val newA = ArgbColor.alpha(baseColor)
                    setPixel(px, py, ArgbColor.argb(newA, newR, newG, newB))
                }
            }
        }
        return this
    }

    fun buildState(): SkinCanvasState {
        return SkinCanvasState(pixels.copyOf())
    }
}
