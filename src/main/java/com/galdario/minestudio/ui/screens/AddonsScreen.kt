/*
 * Shows the add-on catalog as a searchable, category-filtered grid and opens a detail sheet for
 * the tapped add-on. The search field and category chips write to state; a LaunchedEffect keyed on
 * that state reloads page one. Depending on the category, page one comes from the local downloaded
 * list, from the full remote list filtered to favorites, or from the server. Later pages are
 * appended by AddonLoadMoreItem through the same states. The sheet's onDownloadChanged bumps
 * downloadRevision, which reruns the load so downloaded-state changes show in the list.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.data.repository.DownloadedAddonsManager
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.TextSecondary

@Composable
fun AddonsScreen() {
    // Preferences, host and repository are each remembered once, so a host changed elsewhere is
    // only picked up when this screen re-enters composition.
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE) }
    val serverHost = remember { prefs.getString("server_host", "catalog.example") ?: "catalog.example" }
    val repository = remember { CatalogRepository() }
    // Coroutines started from this scope, such as load-more requests, are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Held as MutableStates because the paging and detail helpers take and write them directly.
    val selectedCategory = remember { mutableStateOf(AddonCategory.ALL) }
    val searchQuery = remember { mutableStateOf("") }
    val addonsList = remember { mutableStateOf<List<AddonItem>>(emptyList()) }
    val currentPage = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    // Starts true so the "No add-ons found" message cannot flash before the first load finishes.
    val isLoading = remember { mutableStateOf(true) }
    // Null means no sheet is open.
    val detailItem = remember { mutableStateOf<AddonItem?>(null) }
    // Only its changes matter: each increment is a new LaunchedEffect key and forces one reload.
    val downloadRevision = remember { mutableStateOf(0) }

    // Keyed on the revision too, so a download or delete reloads the list (DOWNLOADED changes with
    // it). A new key cancels a fetch still running for the old inputs.
    LaunchedEffect(selectedCategory.value, searchQuery.value, serverHost, downloadRevision.value) {
        // While a reload runs, addonsList still holds the previous results, so the old grid stays
        // visible under the progress bar.
        isLoading.value = true
        val category = selectedCategory.value
        val query = searchQuery.value
        val loaded = when (category) {
            // Local filter: a blank query keeps every record; otherwise a case-insensitive match
            // in title or description is enough, so "log" keeps "Mine Log Entry".
            AddonCategory.DOWNLOADED -> DownloadedAddonsManager.getDownloadedAddons(context).filter { item ->
                query.isBlank() || item.title.contains(query, ignoreCase = true) ||
                    item.description.contains(query, ignoreCase = true)
            }
            // Fetched as ALL: the curated fallback has no FAVORITES category and would return
            // nothing offline.
            AddonCategory.FAVORITES -> repository.fetchAddons(serverHost, AddonCategory.ALL, query, 1)
                .filter { DownloadedAddonsManager.isFavorite(context, it.id) }
            else -> repository.fetchAddons(serverHost, category, query, 1)
        }
        // Replaces the whole list, dropping any pages appended earlier, and resets paging to page
        // one.
        addonsList.value = loaded
        currentPage.value = 1
        // Same rule as loadMoreAddons: a short page is the last one. The local lists never page.
        hasMore.value = category != AddonCategory.DOWNLOADED &&
            category != AddonCategory.FAVORITES &&
            loaded.size >= 10
        isLoading.value = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        // Each keystroke changes searchQuery, which restarts the effect and cancels the fetch for
        // the previous text.
        CatalogSearchField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            placeholder = "Search add-ons..."
        )

        Spacer(modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per enum entry, in declaration order; tapping the selected chip sets the
            // same value and triggers no reload.
            AddonCategory.entries.forEach { category ->
                CatalogCategoryChip(
                    label = category.title,
                    isSelected = selectedCategory.value == category,
                    onClick = { selectedCategory.value = category }
                )
            }
        }

        if (isLoading.value) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                color = GrassGreen,
                trackColor = ObsidianCard
            )
        } else {
            Spacer(modifier = Modifier.height(10.dp))
        }

        val list = addonsList.value
        // The empty message needs both a finished load and an empty list; during loading the grid
        // branch is kept.
        if (!isLoading.value && list.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No add-ons found", color = TextSecondary)
            }
        } else {
            // Rebuilt only when the list instance changes; the detail and revision states are
            // passed as state objects, so the cards can write them directly.
            val gridItem = remember(list, repository) { AddonGridItem(list, repository, detailItem, downloadRevision) }
            // Ids are the grid keys, so the grid must never hold two add-ons with the same id.
            val itemKey = remember(list) { IndexedItemKey({ (it as AddonItem).id }, list) }
            // Every card takes one column; only the footer below spans the full row.
            val itemSpan = remember(list) { IndexedItemSpan({ _, _ -> GridItemSpan(1) }, list) }
            // One shared content type lets the grid reuse any card's composition for any other
            // card.
            val itemContentType = remember(list) { IndexedItemContentType(NullContentType, list) }
            // Adaptive 300dp columns: a 411dp-wide screen leaves 379dp after padding, giving one
            // column; two columns need at least 616dp, that is 2 × 300 plus the 16dp gap.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                items(
                    count = list.size,
                    key = itemKey,
                    span = itemSpan,
                    contentType = itemContentType
                ) { index -> gridItem(this, index) }

                if (hasMore.value) {
                    // maxLineSpan makes the footer fill the whole row whatever the column count.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        AddonLoadMoreItem(
                            scope = scope,
                            repository = repository,
                            loadingMore = loadingMore,
                            serverHost = serverHost,
                            currentPage = currentPage,
                            selectedCategory = selectedCategory,
                            searchQuery = searchQuery,
                            addonsList = addonsList,
                            hasMore = hasMore,
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed while detailItem is set; dismissing clears it and closes the sheet.
    detailItem.value?.let { item ->
        AddonDetailSheet(
            item = item,
            onDismiss = { detailItem.value = null },
            repository = repository,
            onDownloadChanged = { downloadRevision.value++ }
        )
    }
}
