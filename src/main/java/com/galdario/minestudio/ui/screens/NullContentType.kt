package com.galdario.minestudio.ui.screens

/**
 * Returns null for every item, so all grid items share one content type.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
