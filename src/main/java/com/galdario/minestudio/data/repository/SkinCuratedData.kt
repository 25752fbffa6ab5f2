package com.galdario.minestudio.data.repository

import com.galdario.minestudio.data.model.SkinItem

/** Offline skins, one per built-in preset. */
object SkinCuratedData {
    /**
     * Each id holds the keyword SkinPresets picks its preset by. The texture URL is not http, and
     * there is no preview URL, so cards render the preset in 3D and Import/Edit use its bytes. The
     * presets are drawn with classic 4-pixel arms, so none is slim. Tags cover the Skins tab's
     * chip queries.
     */
    val ITEMS: List<SkinItem> = listOf(
        SkinItem(
            id = "master_chief", name = "Master Chief",
            textureUrl = "preset://master_chief",
            author = "PixelForge", isSlim = false,
            tags = listOf("games", "superhero", "soldier", "armor", "boy")
        ),
        SkinItem(
            id = "ender_dragon", name = "Ender Dragon",
            textureUrl = "preset://ender_dragon",
            author = "EndCrafter", isSlim = false,
            tags = listOf("mobs", "dragon", "games", "boss")
        ),
        SkinItem(
            id = "shadow_ninja", name = "Shadow Ninja",
            textureUrl = "preset://shadow_ninja",
            author = "KatanaPixels", isSlim = false,
            tags = listOf("ninja", "anime", "stealth", "boy")
        ),
        SkinItem(
            id = "diamond_knight", name = "Diamond Knight",
            textureUrl = "preset://diamond_knight",
            author = "BlockSmith", isSlim = false,
            tags = listOf("knight", "paladin", "armor", "games", "boy")
        ),
        SkinItem(
            id = "rainbow_axolotl", name = "Rainbow Axolotl",
            textureUrl = "preset://rainbow_axolotl",
            author = "AxoArt", isSlim = false,
            tags = listOf("mobs", "axolotl", "cute", "girl")
        )
    )
}
