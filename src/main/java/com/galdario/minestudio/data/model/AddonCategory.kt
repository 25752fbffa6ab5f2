/*
 * Enumerates add-on categories, each with a display title; AddonItem falls back to ALL when its
 * JSON has no category.
 */
package com.galdario.minestudio.data.model

enum class AddonCategory(val title: String) {
    ALL("All"),
    POPULAR("Popular"),
    DOWNLOADED("Downloaded"),
    FAVORITES("Favorites"),
    VEHICLES("Vehicles"),
    DRAGONS("Dragons & Mobs"),
    FURNITURE("Furniture"),
    WEAPONS("Weapons & Armor"),
    SHADERS("Shaders & Textures"),
    WORLDS("Adventure Worlds")
}
