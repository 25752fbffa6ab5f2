/*
 * A no-argument callback that, when invoked, stores its fixed add-on item into the shared
 * detail-item state.
 */
package com.galdario.minestudio.ui.screens

import androidx.compose.runtime.MutableState

import com.galdario.minestudio.data.model.AddonItem

internal class SetDetailItemAction(
    private val item: AddonItem,
    private val detailItemState: MutableState<AddonItem?>,
) : () -> Unit {
    override fun invoke() {
        detailItemState.value = item
    }
}
