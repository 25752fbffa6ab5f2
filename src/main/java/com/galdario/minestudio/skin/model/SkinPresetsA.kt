package com.galdario.minestudio.skin.model

object SkinPresetsA {

    fun createMasterChief(): SkinCanvasState {
        val armorGreen = ArgbColor.rgb(68, 92, 54)
        val armorDark = ArgbColor.rgb(46, 64, 38)
        val visorGold = ArgbColor.rgb(235, 180, 45)
        val visorDarkGold = ArgbColor.rgb(150, 105, 25)
        val black = ArgbColor.rgb(30, 32, 30)

        // A fresh builder starts all zero, so pixels no part mapping covers stay 0.
        val builder = SkinTextureBuilder()

        // 1. Base armor for every body part
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, armorGreen, shadeDelta = -12)
        }

        // 2. Visor: dark gold frame on rows 10 and 12, gold band on row 11
        for (x in 9..14) {
            // Frame rows 10 and 12 span x 9..14; with the ends of row 11 they box the gold band at
            // x 10..13 into a 6x3 visor.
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
        // Covers x 21..26, rows 20..22, clear of the black band at rows 24..25.
        builder.fillRect(21, 20, 6, 3, ArgbColor.rgb(80, 108, 62))

        // Rows 28..30, below the black band.
        builder.fillRect(22, 28, 4, 3, armorDark)
        
        // 4. Gauntlets
        builder.fillRect(4, 28, 4, 4, black)
        // Each detail pass must follow the base fill; setPixel overwrites rather than blends.
        builder.fillRect(20, 60, 4, 4, black)
        builder.fillRect(44, 28, 4, 4, armorDark)
        builder.fillRect(36, 60, 4, 4, armorDark)
        
        // 5. Dark seam line
        for (x in 40..47) {
            // One 8-pixel row, x 40..47 at row 9.
            builder.setPixel(x, 9, armorDark)
        }

        return builder.buildState()
    }

    fun createEnderDragon(): SkinCanvasState {
        val body = ArgbColor.rgb(24, 22, 28)
        val eyeViolet = ArgbColor.rgb(210, 60, 250)
        val eyeGlow = ArgbColor.rgb(255, 180, 255)
        val darkPurple = ArgbColor.rgb(145, 45, 185)

        // A positive shadeDelta lightens alternate pixels, 24 becoming 34 for red.
        val builder = SkinTextureBuilder()

        // Dark purple/black base
        BodyPart.values().forEach { part ->
            builder.fillPart(part, SkinLayer.BASE, body, shadeDelta = 10)
        }

        // Eyes
        builder.setPixel(9, 11, eyeViolet)
        // Inner pixels glow and outer ones at x 9 and 14 stay violet.
        builder.setPixel(10, 11, eyeGlow)
        builder.setPixel(13, 11, eyeGlow)
        builder.setPixel(14, 11, eyeViolet)

        // Purple wing strokes
        builder.setPixel(33, 22, darkPurple).setPixel(34, 23, darkPurple).setPixel(35, 24, darkPurple)
        builder.setPixel(38, 22, darkPurple).setPixel(37, 23, darkPurple).setPixel(36, 24, darkPurple)
        
        builder.setPixel(41, 7, darkPurple).setPixel(41, 8, darkPurple)
        builder.setPixel(46, 7, darkPurple).setPixel(46, 8, darkPurple)

        return builder.buildState()
    }
}
