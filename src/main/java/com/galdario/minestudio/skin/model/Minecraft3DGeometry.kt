package com.galdario.minestudio.skin.model

/**
 * Boxes of the 3D figure in model units: x to the viewer's right, y up, z toward the viewer. The
 * figure is 32 units tall, feet at y = -16 and the top of the head at y = 16, and it faces +z, so
 * the character's right arm and leg lie on negative x.
 */
object Minecraft3DGeometry {

    data class Box(
        val part: BodyPart,
        val x0: Float, val y0: Float, val z0: Float,
        val x1: Float, val y1: Float, val z1: Float
    )

    val PARTS: List<Box> = listOf(
        Box(BodyPart.HEAD, -4f, 8f, -4f, 4f, 16f, 4f),
        Box(BodyPart.TORSO, -4f, -4f, -2f, 4f, 8f, 2f),
        Box(BodyPart.RIGHT_ARM, -8f, -4f, -2f, -4f, 8f, 2f),
        Box(BodyPart.LEFT_ARM, 4f, -4f, -2f, 8f, 8f, 2f),
        Box(BodyPart.RIGHT_LEG, -4f, -16f, -2f, 0f, -4f, 2f),
        Box(BodyPart.LEFT_LEG, 0f, -16f, -2f, 4f, -4f, 2f)
    )

    /**
     * Corners 0..3 lie on the back (z0), 4..7 on the front (z1), each going left-bottom,
     * right-bottom, right-top, left-top. The face index lists in Minecraft3DModelView rely on this
     * order.
     */
    fun getVertices(box: Box): List<Vec3> = listOf(
        Vec3(box.x0, box.y0, box.z0),
        Vec3(box.x1, box.y0, box.z0),
        Vec3(box.x1, box.y1, box.z0),
        Vec3(box.x0, box.y1, box.z0),
        Vec3(box.x0, box.y0, box.z1),
        Vec3(box.x1, box.y0, box.z1),
        Vec3(box.x1, box.y1, box.z1),
        Vec3(box.x0, box.y1, box.z1)
    )
}
