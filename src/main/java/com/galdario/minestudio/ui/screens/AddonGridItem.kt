package com.galdario.minestudio.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository

// Reusable composable that renders a single add-on card in the grid
internal class AddonGridItem(
    private val items: List<AddonItem>,
    private val repository: CatalogRepository,
    private val detailItem: MutableState<AddonItem?>,
    private val downloadRevision: MutableState<Int>
) {
    @Composable
    operator fun invoke(outerScope: LazyGridItemScope, index: Int) {
        // items must hold an entry at index, or the list lookup throws.
        val addon = items[index]

        // Reading downloadRevision.value here means each download bump makes every card recompose
        // with the new revision.
        AddonCard(
            addon = addon,
            onDetailClick = remember(addon) { { detailItem.value = addon } },
            onDownload = remember(addon) { { _, _ -> downloadRevision.value++ } },
            repository = repository,
            downloadRevision = downloadRevision.value
        )
    }
}
