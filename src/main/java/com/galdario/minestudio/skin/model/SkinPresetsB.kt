package com.galdario.minestudio.skin.model

object SkinPresetsB {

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
        // Drawn after the skin rect over x 9..14, rows 11..12, so they replace two of its pixels;
        // the Long literal converts to opaque black.
        builder.setPixel(10, 11, 0xFF000000.toInt())
        builder.setPixel(13, 11, 0xFF000000.toInt())

        // Red scarf
        for (x in 40..47) {
            builder.setPixel(x, 9, scarfRed)
        }
        // Covers x 20..27, rows 27..28.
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
        // Sits inside the shine rect, leaving a shine border two rows deep above and below and one
        // column wide at each side.
        builder.fillRect(22, 22, 4, 4, glowCyan)

        // Helmet plate
        builder.fillRect(9, 8, 6, 3, shine)
        // Visor
        builder.setPixel(10, 11, glowCyan)
        // Row 11 lies just below the helmet plate, which fills rows 8..10.
        builder.setPixel(13, 11, glowCyan)

        // Diamond armor plates
        builder.fillRect(4, 27, 4, 5, shine)
        builder.fillRect(20, 59, 4, 5, shine)

        return builder.buildState()
    }

    fun createRainbowAxolotl(): SkinCanvasState {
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
        // One-pixel-wide columns at x 8 and 15 flank the eyes at x 9 and 14.
        builder.fillRect(8, 10, 1, 3, darkPink)
        builder.fillRect(15, 10, 1, 3, darkPink)
        
        return builder.buildState()
    }
}
