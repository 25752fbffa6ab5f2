/*
 * Turns a per-skin content-type function into a lookup by index into a fixed list.
 */
package com.galdario.minestudio.ui.components

import com.galdario.minestudio.data.repository.SavedSkin

class ItemContentTypeAt(
    private val contentType: (SavedSkin) -> Any?,
    private val items: List<SavedSkin>
) : (Int) -> Any? { override fun invoke(index: Int) = contentType(items[index]) }
