package com.galdario.minestudio.skin.model

/**
 * Where one face of one body part's layer lies in the 64×64 texture.
 */
data class FaceMapping(
    val part: BodyPart,
    val face: PartFace,
    val layer: SkinLayer,
    val rect: SkinRect
)
