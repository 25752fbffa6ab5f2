/*
 * Immutable, value-compared rectangle given by its top-left corner and size.
 */
package com.galdario.minestudio.skin.model

data class SkinRect(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
)
