/*
 * Holds the grid's item list, the catalog repository and two shared states, and when invoked for a
 * grid index builds an AddonCard for that add-on. The click and install callbacks are remembered
 * with the addon as key, so they are rebuilt only when the item at that index changes. Both
 * callbacks receive the shared detailItem or downloadRevision state.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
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
        // items[index] throws for an index outside the list, so callers must pass indices below
        // items.size.
        val addon = items[index]

        // Reading downloadRevision.value here makes this call recompose whenever the revision
        // changes, and the card gets the current number.
        AddonCard(
            item = addon,
            onClick = remember(addon) { SetDetailItemAction(addon, detailItem) },
            onInstall = remember<suspend (CatalogRepository, Context) -> Result<Unit>>(addon) {
                { repo, ctx -> installAddon(repo, ctx, addon, downloadRevision) }
            },
            repository = repository,
            index = index,
            downloadRevision = downloadRevision.value
        )
    }
}
