package com.galdario.minestudio.skin.model

/**
 * Static geometry table for the 64×64 Minecraft skin texture.
 *
 * Box origins used:
 *   Head: 8×8×8 at (0,0); outer hat 8×8×8 at (32,0).
 *   Torso: 8×12×4 at (16,16); outer 8×12×4 at (16,32).
 *   Right Arm: 4×12×4 at (40,16); outer 4×12×4 at (40,32).
 *   Left Arm: 4×12×4 at (32,48); outer 4×12×4 at (48,48).
 *   Right Leg: 4×12×4 at (0,16); outer 4×12×4 at (0,32).
 *   Left Leg: 4×12×4 at (16,48); outer 4×12×4 at (0,48).
 */
object SkinGeometry {

    /**
     * Every box in ALL_MAPPINGS fits within this size, e.g. the hat's back face ends at u=56+8=64.
     */
    const val TEXTURE_SIZE = 64

    /**
     * Unfolds a w×h×d box with texture origin (u, v) into its six face rects.
     * @param layer Layer this element belongs to.
     */
    private fun boxFaces(
        part: BodyPart,
        layer: SkinLayer,
        u: Int, v: Int,
        w: Int, h: Int, d: Int
    ): List<FaceMapping> {
        // Faces run right, front, left, back along u; top and bottom sit above front and left. For
        // the head (u=0, v=0, w=8, h=8, d=8): right=0, front=8, left=16, back=24, top=0, bottom=8,
        // so the front face is 8×8 at (8,8). A base right arm at (40,16) puts its front at
        // (44,20), 4×12.
        val right  = u
        val front  = u + d
        val left   = u + d + w
        val back   = u + d + w + d
        val top    = v
        val bottom = v + d
        return listOf(
            FaceMapping(part, PartFace.TOP,    layer, SkinRect(front, top,    w, d)),
            FaceMapping(part, PartFace.BOTTOM, layer, SkinRect(left,  top,    w, d)),
            FaceMapping(part, PartFace.RIGHT,  layer, SkinRect(right, bottom, d, h)),
            FaceMapping(part, PartFace.FRONT,  layer, SkinRect(front, bottom, w, h)),
            FaceMapping(part, PartFace.LEFT,   layer, SkinRect(left,  bottom, d, h)),
            FaceMapping(part, PartFace.BACK,   layer, SkinRect(back,  bottom, w, h))
        )
    }

    /** All 72 face mappings: 36 base layer + 36 outer layer, at 64×64 resolution. */
    val ALL_MAPPINGS: List<FaceMapping> = buildList {
        // Head — Base
        addAll(boxFaces(BodyPart.HEAD, SkinLayer.BASE, u=0,  v=0,  w=8, h=8, d=8))
        // Head — Outer (hat)
        addAll(boxFaces(BodyPart.HEAD, SkinLayer.OUTER, u=32, v=0,  w=8, h=8, d=8))
        // Torso — Base
        addAll(boxFaces(BodyPart.TORSO, SkinLayer.BASE, u=16, v=16, w=8, h=12, d=4))
        // Torso — Outer (jacket)
        addAll(boxFaces(BodyPart.TORSO, SkinLayer.OUTER, u=16, v=32, w=8, h=12, d=4))
        // Right Arm — Base
        addAll(boxFaces(BodyPart.RIGHT_ARM, SkinLayer.BASE, u=40, v=16, w=4, h=12, d=4))
        // Right Arm — Outer
        addAll(boxFaces(BodyPart.RIGHT_ARM, SkinLayer.OUTER, u=40, v=32, w=4, h=12, d=4))
        // Left Arm — Base
        addAll(boxFaces(BodyPart.LEFT_ARM, SkinLayer.BASE, u=32, v=48, w=4, h=12, d=4))
        // Left Arm — Outer (64×64 textures)
        addAll(boxFaces(BodyPart.LEFT_ARM, SkinLayer.OUTER, u=48, v=48, w=4, h=12, d=4))
        // Right Leg — Base
        addAll(boxFaces(BodyPart.RIGHT_LEG, SkinLayer.BASE, u=0, v=16, w=4, h=12, d=4))
        // Right Leg — Outer (pants)
        addAll(boxFaces(BodyPart.RIGHT_LEG, SkinLayer.OUTER, u=0, v=32, w=4, h=12, d=4))
        // Left Leg — Base (64×64 textures)
        addAll(boxFaces(BodyPart.LEFT_LEG, SkinLayer.BASE, u=16, v=48, w=4, h=12, d=4))
        // Left Leg — Outer (pants, 64×64 textures)
        addAll(boxFaces(BodyPart.LEFT_LEG, SkinLayer.OUTER, u=0, v=48, w=4, h=12, d=4))
    }

    /**
     * Each part, face and layer triple occurs once in ALL_MAPPINGS, so the first match is the only
     * one; null means the triple is absent.
     */
    fun findMapping(part: BodyPart, face: PartFace, layer: SkinLayer): FaceMapping? =
        ALL_MAPPINGS.firstOrNull { it.part == part && it.face == face && it.layer == layer }
}
