/*
 * Names the base and outer skin layers, each with a display label.
 */
package com.galdario.minestudio.skin.model

enum class SkinLayer(val displayName: String) {
    BASE("Body"),
    OUTER("Outer Clothes")
}
