/*
 * Immutable 3D vector whose rotations return new vectors, turning about the Y or X axis by an
 * angle in radians; rotateY(π/2) takes (1,0,0) to about (0,0,1).
 */
package com.galdario.minestudio.skin.model

import kotlin.math.cos
import kotlin.math.sin

data class Vec3(
    val x: Float,
    val y: Float,
    val z: Float
) {
    fun rotateY(angleRad: Float): Vec3 {
        val cosA = cos(angleRad)
        val sinA = sin(angleRad)
        return Vec3(
            x = x * cosA - z * sinA,
            y = y,
            z = x * sinA + z * cosA
        )
    }

    fun rotateX(angleRad: Float): Vec3 {
        val cosA = cos(angleRad)
        val sinA = sin(angleRad)
        return Vec3(
            x = x,
            y = y * cosA - z * sinA,
            z = y * sinA + z * cosA
        )
    }
}
