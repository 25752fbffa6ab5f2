package com.galdario.minestudio.skin.model

/**
 * Caches one generated state per lowercased id; ids that differ only in case share the same
 * instance.
 */
object SkinPresets {
    private val cache = LinkedHashMap<String, SkinCanvasState>()

    fun getPresetState(id: String): SkinCanvasState {
        val lowerId = id.lowercase()
        cache[lowerId]?.let { return it }

        val state = when {
            // Branch order decides overlapping keywords, so "shadow knight" matches the ninja
            // branch before the paladin one.
            lowerId.contains("chief") || lowerId.contains("halo") || lowerId.contains("spartan") -> 
                SkinPresetsA.createMasterChief()
            lowerId.contains("ender") || lowerId.contains("dragon") -> 
                SkinPresetsA.createEnderDragon()
            lowerId.contains("ninja") || lowerId.contains("shadow") -> 
                SkinPresetsB.createShadowNinja()
            lowerId.contains("diamond") || lowerId.contains("paladin") || lowerId.contains("knight") -> 
                SkinPresetsB.createDiamondPaladin()
            lowerId.contains("axolotl") || lowerId.contains("rainbow") -> 
                SkinPresetsB.createRainbowAxolotl()
            else -> SkinPresetsA.createMasterChief()
        }
        // Unmatched ids are cached too, so every distinct id adds an entry.
        cache[lowerId] = state
        return state
    }

    fun getPresetBytes(id: String): ByteArray {
        return getPresetState(id).toPngByteArray()
    }
}
