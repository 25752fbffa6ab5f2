package com.galdario.minestudio.ui.screens

/**
 * Returns null for every item, so grid items fall back to position-based keys.
 */
object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
