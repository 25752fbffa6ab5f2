/*
 * Maps a grid index to its item's key through the item list.
 */
package com.galdario.minestudio.ui.screens

class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
