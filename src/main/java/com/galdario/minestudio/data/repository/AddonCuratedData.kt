/*
 * Supplies the first part of the built-in addon catalog as a fixed in-memory list of AddonItem
 * values, which CuratedData.ADDONS places ahead of AddonCuratedDataExtra.ITEMS. Nothing here is
 * loaded or changed at run time. The JVM builds the list once, the first time the object is
 * accessed, and callers then read it through CuratedData.
 */
package com.galdario.minestudio.data.repository

import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem

/** Curated Bedrock addons and packs. */
object AddonCuratedData {
    /**
     * Three entries, each with an id that is unique across both curated lists.
     * DownloadedAddonsManager keys history records and favorites by that id alone, and it matches
     * cached files whose names start with the id followed by an underscore. ADDON entries point
     * downloadUrl at an .mcaddon path and the PACK entry at an .mcpack path, all relative and
     * under /packs/. Each entry reuses its icon path as its only screenshot. fileSize is a display
     * string such as "6.7 MB", not a byte count. Ratings here range from 4.9f to 5.0f. Each
     * description holds paragraphs separated by \n\n, with bullet lines starting with •.
     */
    val ITEMS = listOf(
        AddonItem(
            id = "zombie_survival", title = "True Survival - Zombie Apocalypse",
            description = "True Survival: Zombie Apocalypse transforms Minecraft Bedrock into an intense zombie survival game.\n\nKey Additions:\n• 20+ Zombie Types: Fast Crawlers, Armless Walkers, acid Bloaters, and massive Brutes.\n• Survival Gear: Deconstruction tables, workbenches, barricades, gas masks, and custom firearms.\n• Infection Mechanics: Zombie attacks can infect your player! Craft antidotes and vaccines using zombie hearts and distillation equipment.\n• Drivable Vehicles: Scavenge parts to craft bicycles, motorcycles, and pickup trucks to escape hordes.",
            category = AddonCategory.WORLDS, author = "TrueLabs", version = "1.2.0",
            iconUrl = "/packs/icons/zombie_survival.png", downloadUrl = "/packs/zombie_survival.mcaddon",
            packType = BedrockPackType.ADDON, fileSize = "6.7 MB", rating = 4.9f,
            screenshots = listOf("/packs/icons/zombie_survival.png"),
            features = listOf("20+ Zombie Types", "Barricades & Workbenches", "Firearms & Melee Weapons", "Infection & Antidote System"),
            instructions = "Activate BP and RP in world settings. Enable Beta APIs and Holiday Creator Features."
        ),
        AddonItem(
            id = "pokerock", title = "PokéRock Bedrock (SERP Pokémon)",
            description = "The ultimate Pokémon adventure for Minecraft Bedrock! Catch, train, and battle hundreds of Pokémon across all biomes.\n\nKey Additions:\n• Catch & Train: Craft Poké Balls from Apricorns and iron ingots to catch wild Pokémon.\n• Battle System: Turn-based battle interface with authentic moves, status effects, and evolutions.\n• Poké Centers & Healing: Place Healing PCs and trade stations in your base.\n• Rideable Pokémon: Mount flying Pokémon like Charizard for flight, or surf on Lapras.",
            category = AddonCategory.DRAGONS, author = "SERP", version = "2.5.0",
            iconUrl = "/packs/icons/pokerock.png", downloadUrl = "/packs/pokerock.mcaddon",
            packType = BedrockPackType.ADDON, fileSize = "8.9 MB", rating = 5.0f,
            screenshots = listOf("/packs/icons/pokerock.png"),
            features = listOf("Catchable Wild Pokémon", "Poké Balls & Healing PC", "Turn-Based Battles", "Rideable Pokémon"),
            instructions = "Enable Molang Features in world settings. Craft Poké Balls with apricorns and iron."
        ),
        AddonItem(
            id = "pokerock_3d", title = "PokéRock 3D HD Expansion",
            description = "High-Definition 3D expansion pack for PokéRock Bedrock!\n\nKey Additions:\n• Full 3D Voxel Models: Replaces 2D and low-poly sprites with fully rendered, hand-crafted 3D creature models.\n• Dynamic Battle Animations: Fluid custom attack, idle, fainting, and walking animations for all Pokémon.\n• Particle FX & Shaders: Emissive glowing eyes, elemental aura trails, and custom attack particles.\n• HD Sound Effects: Crisp cries, footstep sounds, and impact effects during battle.",
            category = AddonCategory.SHADERS, author = "SERP", version = "2.5.0",
            iconUrl = "/packs/icons/pokerock_3d.png", downloadUrl = "/packs/pokerock_3d.mcpack",
            packType = BedrockPackType.PACK, fileSize = "21 MB", rating = 4.9f,
            screenshots = listOf("/packs/icons/pokerock_3d.png"),
            features = listOf("Full 3D Pokémon Models", "Attack Particle Animations", "Glowing Eyes & Textures"),
            instructions = "Apply above PokéRock base pack in Resource Packs settings."
        )
    )
}
