package com.galdario.minestudio.ui.screens

import androidx.compose.runtime.MutableState

import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository

internal suspend fun loadMoreAddons(
    repository: CatalogRepository,
    serverHost: String,
    loadingMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    selectedCategory: MutableState<AddonCategory>,
    searchQuery: MutableState<String>,
    addonsList: MutableState<List<AddonItem>>,
    hasMore: MutableState<Boolean>,
) {
    // Set first so the footer shows a spinner instead of its button while this page loads.
    loadingMore.value = true
    val nextPage = currentPage.value + 1

    val category = selectedCategory.value
    val query = searchQuery.value
    val newAddons = repository.fetchAddons(
        serverHost,
        category,
        query,
        nextPage,
    )
    // A category or search change while the page loaded has restarted the list from page 1, so
    // this page is dropped.
    if (selectedCategory.value != category || searchQuery.value != query) {
        loadingMore.value = false
        return
    }

    if (newAddons.isNotEmpty()) {
        // Drops ids already listed. The page still advances even if every fetched item was a
        // duplicate.
        val existingIds = addonsList.value.map { it.id }.toSet()
        val uniqueNewAddons = newAddons.filter { it.id !in existingIds }

        addonsList.value = addonsList.value + uniqueNewAddons
        currentPage.value = nextPage
        // A short page means the catalog has no further pages.
        if (newAddons.size < 10) hasMore.value = false
    } else {
        // An empty page ends paging without advancing the page number.
        hasMore.value = false
    }

    loadingMore.value = false
}
