/*
 * Merges the curated addon lists in order, AddonCuratedData first, and re-exposes the curated skin
 * list.
 */
package com.galdario.minestudio.data.repository

import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.model.SkinItem

object CuratedData {
    val ADDONS: List<AddonItem> =
        AddonCuratedData.ITEMS + AddonCuratedDataExtra.ITEMS

    val SKINS: List<SkinItem> = SkinCuratedData.ITEMS
}
