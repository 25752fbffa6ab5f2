/*
 * Supplies the second part of the built-in addon catalog: two entries that CuratedData.ADDONS
 * appends after AddonCuratedData.ITEMS, so they come last in the combined list.
 */
package com.galdario.minestudio.data.repository

import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem

/**
 * Its ids share one namespace with AddonCuratedData's, because downloaded-addon records, favorites
 * and cached pack files are all keyed by id alone.
 */
object AddonCuratedDataExtra {
    /**
     * Both entries are ADDON type with .mcaddon download paths, and each reuses its icon path as
     * its only screenshot. fileSize is given in KB here, again as a display string, so any code
     * comparing sizes would have to handle both KB and MB units.
     */
    val ITEMS = listOf(
        AddonItem(
            id = "marvel_dc", title = "Marvel & DC Superheroes v9",
            description = "Suit up as legendary comic book icons in Minecraft Bedrock!\n\nKey Additions:\n• 15+ Playable Heroes: Play as Iron Man, Spider-Man, Wolverine, Thor, Captain America, Superman, Batman, and Flash.\n• Unique Superpowers: Fly with repulsors, shoot web shooters to swing across terrain, summon lightning, or run at super speed.\n• Custom Crafting Table: Forge superhero suits, vibranium shields, repulsor gauntlets, and web fluid.\n• Iconic Villains: Battle Thanos, Green Goblin, and Carnage spawning across your world.",
            category = AddonCategory.WEAPONS, author = "NAS Studios", version = "9.2.0",
            iconUrl = "/packs/icons/marvel_dc.png", downloadUrl = "/packs/marvel_dc.mcaddon",
            packType = BedrockPackType.ADDON, fileSize = "580 KB", rating = 4.8f,
            screenshots = listOf("/packs/icons/marvel_dc.png"),
            features = listOf("Iconic Superhero Suits", "Flight & Web-Shooting", "Laser Blasts & Super Jump", "Custom Hero Crafting"),
            instructions = "Equip suit pieces in armor slots. Double-jump to fly as Iron Man or Superman."
        ),
        AddonItem(
            id = "master_miner", title = "Master Miner Core",
            description = "The definitive mining and excavation utility for Bedrock survival players.\n\nKey Additions:\n• Vein Mining: Break one ore block while crouching to automatically mine the entire connected vein.\n• Tree Capitator: Chop the bottom log of any tree to fell the whole trunk and leaves instantly.\n• Auto-Smelt & Magnet: Auto-cook mined raw iron and gold, while the built-in magnet sucks drops directly into your inventory.\n• Custom Config UI: In-game settings book allows toggling hunger drain, tool durability limits, and radius.",
            category = AddonCategory.ALL, author = "CoreDev", version = "1.9.0",
            iconUrl = "/packs/icons/master_miner.png", downloadUrl = "/packs/master_miner.mcaddon",
            packType = BedrockPackType.ADDON, fileSize = "900 KB", rating = 4.9f,
            screenshots = listOf("/packs/icons/master_miner.png"),
            features = listOf("Vein Ore Mining", "Tree Capitator", "Auto Smelt & Magnet", "Custom In-Game UI"),
            instructions = "Sneak while mining any ore or tree block to harvest the entire vein at once."
        )
    )
}
