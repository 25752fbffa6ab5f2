/*
 * Holds one box face after rotation: its four rotated corners, its texture mapping, its average
 * depth for sorting and its brightness multiplier.
 */
package com.galdario.minestudio.ui.components

import com.galdario.minestudio.skin.model.BodyPart
import com.galdario.minestudio.skin.model.FaceMapping
import com.galdario.minestudio.skin.model.PartFace
import com.galdario.minestudio.skin.model.Vec3

data class RenderFace(
    val part: BodyPart,
    val face: PartFace,
    val mapping: FaceMapping,
    val verts: List<Vec3>,
    val avgZ: Float,
    val shade: Float
)
