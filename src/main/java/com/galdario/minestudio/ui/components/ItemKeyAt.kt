/*
 * Turns a per-skin key function into a lookup by list index.
 */
package com.galdario.minestudio.ui.components

import com.galdario.minestudio.data.repository.SavedSkin

class ItemKeyAt(
    private val key: (SavedSkin) -> Any,
    private val items: List<SavedSkin>
) : (Int) -> Any { override fun invoke(index: Int) = key(items[index]) }
