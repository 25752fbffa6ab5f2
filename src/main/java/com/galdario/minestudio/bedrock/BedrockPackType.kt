/*
 * Maps each Bedrock file kind to its extension and to the MIME type sent in the view intent.
 * fromFileName matches the suffix case-insensitively, so "World.MCWORLD" gives WORLD, and an
 * unrecognized name falls back to PACK.
 */
package com.galdario.minestudio.bedrock

enum class BedrockPackType(val extension: String, val mimeType: String) {
    ADDON("mcaddon", "application/octet-stream"),
    PACK("mcpack", "application/octet-stream"),
    WORLD("mcworld", "application/octet-stream"),
    SKIN_PNG("png", "image/png");

    companion object {
        fun fromFileName(fileName: String): BedrockPackType {
            val lower = fileName.lowercase()
            return when {
                lower.endsWith(".mcaddon") -> ADDON
                lower.endsWith(".mcpack") -> PACK
                lower.endsWith(".mcworld") -> WORLD
                lower.endsWith(".png") -> SKIN_PNG
                else -> PACK
            }
        }
    }
}
