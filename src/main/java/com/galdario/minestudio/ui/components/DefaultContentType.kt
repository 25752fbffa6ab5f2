/*
 * Function object that ignores its argument and always returns null.
 */
package com.galdario.minestudio.ui.components

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
