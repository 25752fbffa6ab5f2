/*
 * Renders the footer of an add-on grid: a spinner while a page is loading, otherwise a button that
 * launches a coroutine to fetch and append the next catalog page. All paging state lives in
 * MutableState holders passed in by the caller. loadMoreAddons reads and updates those holders, so
 * the footer and the grid stay in step.
 */
package com.galdario.minestudio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.ObsidianBorder
import com.galdario.minestudio.ui.theme.ObsidianCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyGridItemScope.AddonLoadMoreItem(
    scope: CoroutineScope,
    repository: CatalogRepository,
    loadingMore: MutableState<Boolean>,
    serverHost: String,
    currentPage: MutableState<Int>,
    selectedCategory: MutableState<AddonCategory>,
    searchQuery: MutableState<String>,
    addonsList: MutableState<List<AddonItem>>,
    hasMore: MutableState<Boolean>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // loadMoreAddons sets this flag before fetching and clears it before each return, so the
        // spinner replaces the button for the whole fetch.
        if (loadingMore.value) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
        } else {
            Button(
                onClick = {
                    scope.launch {
                        // Example: with currentPage 2, page 3 is requested. If it returns 7 items,
                        // those whose ids are not already listed are appended, currentPage becomes
                        // 3, and hasMore is cleared because 7 is under 10. The page is discarded
                        // if the category or query changed while it loaded.
                        loadMoreAddons(
                            repository = repository,
                            serverHost = serverHost,
                            loadingMore = loadingMore,
                            currentPage = currentPage,
                            selectedCategory = selectedCategory,
                            searchQuery = searchQuery,
                            addonsList = addonsList,
                            hasMore = hasMore,
                        )
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ObsidianCard,
                    contentColor = GrassGreenLight,
                ),
                border = BorderStroke(1.dp, ObsidianBorder),
            ) {
                Text("Load More Add-Ons", fontWeight = FontWeight.Bold)
            }
        }
    }
}
