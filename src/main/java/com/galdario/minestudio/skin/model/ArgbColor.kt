package com.galdario.minestudio.skin.model

/**
 * ARGB packing on plain Ints, so the model code needs no Android classes.
 */
object ArgbColor {
    fun argb(alpha: Int, red: Int, green: Int, blue: Int): Int =
        (alpha shl 24) or (red shl 16) or (green shl 8) or blue

    fun rgb(red: Int, green: Int, blue: Int): Int = argb(0xFF, red, green, blue)

    fun alpha(color: Int): Int = color ushr 24
    fun red(color: Int): Int = (color shr 16) and 0xFF
    fun green(color: Int): Int = (color shr 8) and 0xFF
    fun blue(color: Int): Int = color and 0xFF
}
