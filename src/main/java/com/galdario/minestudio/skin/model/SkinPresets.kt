/*
 * Builds preset skin textures on demand and memoizes them. getPresetState lowercases the id and
 * returns a cached state if there is one. Otherwise it picks one of five factory methods by
 * keyword and stores the result. Each factory paints a fresh SkinTextureBuilder in two stages:
 * first a shaded base fill of every body part, then pixel or rectangle overlays. It then returns a
 * snapshot of that builder. getPresetBytes goes through the same cache.
 */
package com.galdario.minestudio.skin.model

object SkinPresets {
    /**
     * Keyed by the lowercased id, so "Ninja" and "ninja" share one entry; nothing here ever
     * removes entries.
     */
    private val cache = LinkedHashMap<String, SkinCanvasState>()

    fun getPresetState(id: String): SkinCanvasState {
        val lowerId = id.lowercase()
        cache[lowerId]?.let { return it }

        // Branches are tested top to bottom and the first match wins, so "halo dragon" yields
        // Master Chief rather than the Ender Dragon. Ids matching no keyword also get Master
        // Chief, cached under their own key, so each distinct unknown id builds its own copy.
        val state = when {
            lowerId.contains("chief") || lowerId.contains("halo") || lowerId.contains("spartan") -> 
                createMasterChief()
            lowerId.contains("ender") || lowerId.contains("dragon") -> 
                createEnderDragon()
            lowerId.contains("ninja") || lowerId.contains("shadow") -> 
                createShadowNinja()
            lowerId.contains("diamond") || lowerId.contains("paladin") || lowerId.contains("knight") -> 
                createDiamondPaladin()
            lowerId.contains("axolotl") || lowerId.contains("rainbow") -> 
                createRainbowAxolotl()
            else -> createMasterChief()
        }
        cache[lowerId] = state
        return state
    }

    fun getPresetBytes(id: String): ByteArray {
        // Only the state is cached; the conversion to bytes runs again on every call.
        return getPresetState(id).toPngByteArray()
    }

    fun createMasterChief(): SkinCanvasState {
        val armorGreen = ArgbColor.rgb(68, 92, 54)
        val armorDark = ArgbColor.rgb(46, 64, 38)
        val visorGold = ArgbColor.rgb(235, 180, 45)
        val visorDarkGold = ArgbColor.rgb(150, 105, 25)
        val black = ArgbColor.rgb(30, 32, 30)

        val builder = SkinTextureBuilder()

        // 1. Base armor for every body part
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, armorGreen, shadeDelta = -12)
        }

        // 2. Visor: dark gold frame on rows 10 and 12, gold band on row 11
        for (x in 9..14) {
            // The frame spans x 9..14 on rows 10 and 12; row 11 gets gold only at x 10..13, and
            // the two calls below close its ends in dark gold.
            builder.setPixel(x, 10, visorDarkGold)
            builder.setPixel(x, 12, visorDarkGold)
        }
        for (x in 10..13) {
            builder.setPixel(x, 11, visorGold)
        }
        builder.setPixel(9, 11, visorDarkGold)
        builder.setPixel(14, 11, visorDarkGold)

        // 3. Armor details
        builder.fillRect(20, 24, 8, 2, black)
        // Later calls overwrite earlier ones, so overlays must follow the base fill; this green
        // (80,108,62) is lighter than the base, whose checkerboard cells drop by 12 to (56,80,42).
        builder.fillRect(21, 20, 6, 3, ArgbColor.rgb(80, 108, 62))

        builder.fillRect(22, 28, 4, 3, armorDark)
        
        // 4. Gauntlets
        builder.fillRect(4, 28, 4, 4, black)
        builder.fillRect(20, 60, 4, 4, black)
        builder.fillRect(44, 28, 4, 4, armorDark)
        builder.fillRect(36, 60, 4, 4, armorDark)
        
        // 5. Dark seam line
        for (x in 40..47) {
            builder.setPixel(x, 9, armorDark)
        }

        return builder.buildState()
    }

    fun createEnderDragon(): SkinCanvasState {
        // With shadeDelta 10 the checkerboard cells lighten this near-black from (24,22,28) to
        // (34,32,38).
        val body = ArgbColor.rgb(24, 22, 28)
        val eyeViolet = ArgbColor.rgb(210, 60, 250)
        val eyeGlow = ArgbColor.rgb(255, 180, 255)
        val darkPurple = ArgbColor.rgb(145, 45, 185)

        val builder = SkinTextureBuilder()

        // Dark purple/black base
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, body, shadeDelta = 10)
        }

        // Eyes
        builder.setPixel(9, 11, eyeViolet)
        builder.setPixel(10, 11, eyeGlow)
        builder.setPixel(13, 11, eyeGlow)
        builder.setPixel(14, 11, eyeViolet)

        // Purple wing strokes
        builder.setPixel(33, 22, darkPurple).setPixel(34, 23, darkPurple).setPixel(35, 24, darkPurple)
        // setPixel returns the builder, so strokes chain; the two diagonal trios step toward each
        // other, ending at x 35 and 36 on row 24.
        builder.setPixel(38, 22, darkPurple).setPixel(37, 23, darkPurple).setPixel(36, 24, darkPurple)
        
        builder.setPixel(41, 7, darkPurple).setPixel(41, 8, darkPurple)
        builder.setPixel(46, 7, darkPurple).setPixel(46, 8, darkPurple)

        return builder.buildState()
    }

    fun createShadowNinja(): SkinCanvasState {
        val suitBlack = ArgbColor.rgb(28, 28, 32)
        val scarfRed = ArgbColor.rgb(205, 35, 45)
        val skin = ArgbColor.rgb(232, 190, 160)

        val builder = SkinTextureBuilder()

        // Base suit
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, suitBlack, shadeDelta = -8)
        }

        // Eye slits
        builder.fillRect(9, 11, 6, 2, skin)
        // The skin-tone rectangle covers x 9..14, y 11..12; these opaque black pixels then
        // overwrite it at (10,11) and (13,11).
        builder.setPixel(10, 11, 0xFF000000.toInt())
        builder.setPixel(13, 11, 0xFF000000.toInt())

        // Red scarf
        for (x in 40..47) {
            builder.setPixel(x, 9, scarfRed)
        }
        builder.fillRect(20, 27, 8, 2, scarfRed)

        return builder.buildState()
    }

    fun createDiamondPaladin(): SkinCanvasState {
        val shine = ArgbColor.rgb(65, 215, 205)
        val silver = ArgbColor.rgb(75, 82, 92)
        val glowCyan = ArgbColor.rgb(180, 255, 250)

        val builder = SkinTextureBuilder()

        // Silver base
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, silver, shadeDelta = -10)
        }

        // Diamond plate with a glowing center
        builder.fillRect(21, 20, 6, 8, shine)
        // Drawn after the plate at x 21..26, y 20..27, this center at x 22..25, y 22..25 leaves a
        // shine border one pixel wide at the sides and two at top and bottom.
        builder.fillRect(22, 22, 4, 4, glowCyan)

        // Helmet plate
        builder.fillRect(9, 8, 6, 3, shine)
        // Visor
        builder.setPixel(10, 11, glowCyan)
        builder.setPixel(13, 11, glowCyan)

        // Diamond armor plates
        builder.fillRect(4, 27, 4, 5, shine)
        builder.fillRect(20, 59, 4, 5, shine)

        return builder.buildState()
    }

    fun createRainbowAxolotl(): SkinCanvasState {
        // shadeDelta 8 lifts checkerboard cells to (253,183,203), still below the 255 clamp.
        val axoPink = ArgbColor.rgb(245, 175, 195)
        val darkPink = ArgbColor.rgb(215, 120, 150)
        val eyeDark = ArgbColor.rgb(40, 30, 45)

        val builder = SkinTextureBuilder()

        // Fill base skin
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, axoPink, shadeDelta = 8)
        }

        // Axolotl eyes
        builder.setPixel(9, 12, eyeDark).setPixel(14, 12, eyeDark)

        // Mouth and gills
        builder.setPixel(11, 14, darkPink).setPixel(12, 14, darkPink)
        // A 1-wide, 3-tall rectangle is a vertical line at x 8, y 10..12; the next one mirrors it
        // at x 15.
        builder.fillRect(8, 10, 1, 3, darkPink)
        builder.fillRect(15, 10, 1, 3, darkPink)
        
        return builder.buildState()
    }
}
