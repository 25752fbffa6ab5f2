/*
 * Browses a skin catalog as a scrollable grid, driven by a search field and a row of category
 * chips that together decide one query string. A LaunchedEffect keyed on the search text, the
 * category and the server host reloads page 1 whenever any of them changes. If
 * repository.fetchSkins returns nothing, the list comes from repository.getSkins instead. A
 * load-more footer appends later pages, drops ids already shown, and discards a page whose query
 * changed while it loaded. The list, page number and loading flags live in remembered state shared
 * by the effect, the footer button and the grid; the search field and chip composables are also
 * used by the Add-Ons tab.
 */
package com.galdario.minestudio.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galdario.minestudio.data.model.SkinItem
import com.galdario.minestudio.data.repository.CatalogRepository
import com.galdario.minestudio.ui.theme.GrassGreenDark
import com.galdario.minestudio.ui.theme.GrassGreenLight
import com.galdario.minestudio.ui.theme.GrassGreen
import com.galdario.minestudio.ui.theme.McBorderBlack
import com.galdario.minestudio.ui.theme.MinecraftShadow
import com.galdario.minestudio.ui.theme.ObsidianBorder
import com.galdario.minestudio.ui.theme.ObsidianCard
import com.galdario.minestudio.ui.theme.TextPrimary
import com.galdario.minestudio.ui.theme.TextSecondary
import com.galdario.minestudio.ui.theme.White
import kotlinx.coroutines.launch

@Composable
fun SkinsScreen(
    repository: CatalogRepository = remember { CatalogRepository() },
    onEditSkin: (Bitmap) -> Unit = {}
) {
    val context = LocalContext.current
    // serverHost is remembered without keys, so it is read once per entry into composition; a
    // preference changed later is not seen until the screen is recomposed from scratch. The elvis
    // fallback covers getString returning null.
    val prefs = remember { context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE) }
    val serverHost = remember { prefs.getString("server_host", "catalog.example") ?: "catalog.example" }
    val scope = rememberCoroutineScope()
    var search by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf("Trending") }
    
    var skins by remember { mutableStateOf<List<SkinItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // The number of the last page merged into skins; the footer asks for page + 1.
    var page by remember { mutableStateOf(1) }
    var isLoadingMore by remember { mutableStateOf(false) }
    // Gates the load-more footer; it turns false on an empty page, a short page, or a reload
    // served by the fallback.
    var hasMore by remember { mutableStateOf(true) }

    // Each pair maps the chip label, which is what selectedCategory stores, to the term sent as
    // the query; "Trending" sends an empty query.
    val categories = remember {
        listOf(
            "Trending" to "",
            "Superheroes" to "superhero",
            "Anime" to "anime",
            "Games" to "games",
            "Mobs" to "mobs",
            "Knights" to "knight",
            "Ninjas" to "ninja",
            "Boys" to "boy",
            "Girls" to "girl"
        )
    }

    // Changing any key cancels a still-running run of this block and starts a new one, so only the
    // latest query writes skins; pagination is reset before the fetch.
    LaunchedEffect(search, selectedCategory, serverHost) {
        isLoading = true
        page = 1
        hasMore = true
        // Typed search wins over the category. After the search is cleared, selectedCategory is
        // "", no pair matches, and the query falls back to "".
        val query = if (search.isNotBlank()) search else categories.find { it.first == selectedCategory }?.second ?: ""
        
        val remoteSkins = repository.fetchSkins(serverHost, query, 1)
        skins = if (remoteSkins.isNotEmpty()) remoteSkins else repository.getSkins(query) // Fallback when the server returns nothing
        // hasMore follows the remote result only, so a list served by getSkins never shows the
        // load-more footer.
        hasMore = remoteSkins.isNotEmpty()
        isLoading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        // Typing non-blank text clears selectedCategory so no chip looks selected; clearing the
        // field does not bring a category back.
        CatalogSearchField(
            value = search,
            onValueChange = { 
                search = it
                if (it.isNotBlank()) selectedCategory = ""
            },
            placeholder = "Search skins..."
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Categories Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip click writes both states. For example, tapping "Anime" sets selectedCategory
            // to "Anime" and search to "anime", so the field shows "anime" and that text becomes
            // the query. Tapping "Trending" sets search to "", and the category's empty term is
            // used.
            categories.forEach { (label, query) ->
                CatalogCategoryChip(
                    label = label,
                    isSelected = selectedCategory == label,
                    onClick = { 
                        selectedCategory = label
                        search = query
                    }
                )
            }
        }

        // The bar and the spacer take turns, so the grid below shifts only by the difference in
        // their heights.
        if (isLoading) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                color = GrassGreen,
                trackColor = ObsidianCard
            )
        } else {
            Spacer(modifier = Modifier.height(10.dp))
        }

        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 220.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            // Items are keyed by id, and a lazy grid rejects duplicate keys; that is why appended
            // pages are filtered by id further down.
            items(skins, key = { it.id }) {
                SkinCard(it, onEditSkin)
            }
            
            // The footer appears only when there is something to extend and the last fetch did not
            // signal the end.
            if (skins.isNotEmpty() && hasMore) {
                // maxLineSpan makes the footer fill a whole row whatever number of columns the
                // adaptive 220dp minimum yields.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        if (isLoadingMore) {
                            CircularProgressIndicator(modifier = Modifier.size(32.dp))
                        } else {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // Setting this first swaps the button for a spinner, so
                                        // the button cannot be tapped again while this fetch is
                                        // running.
                                        isLoadingMore = true
                                        val nextPage = page + 1
                                        val query = if (search.isNotBlank()) search else categories.find { it.first == selectedCategory }?.second ?: ""
                                        // These snapshots are compared after the suspend call to
                                        // see whether the user changed the query meanwhile.
                                        val shownSearch = search
                                        val shownCategory = selectedCategory
                                        val moreSkins = repository.fetchSkins(serverHost, query, nextPage)
                                        // A search or category change while the page loaded has
                                        // restarted the list from page 1, so this page is dropped.
                                        if (search != shownSearch || selectedCategory != shownCategory) {
                                            isLoadingMore = false
                                            return@launch
                                        }
                                        if (moreSkins.isNotEmpty()) {
                                            // Avoid duplicates
                                            val existingIds = skins.map { it.id }.toSet()
                                            // Only ids not already in the list are kept. Example:
                                            // the list holds ids 1–12 and the next page returns
                                            // 10–21, so 13–21 are appended.
                                            val newSkins = moreSkins.filter { it.id !in existingIds }
                                            skins = skins + newSkins
                                            // The page number advances even if every returned item
                                            // was a duplicate, so the next tap moves past that
                                            // page.
                                            page = nextPage
                                            // A page shorter than 12 items ends paging. For
                                            // example, 7 items sets hasMore false, while exactly
                                            // 12 keeps the button.
                                            if (moreSkins.size < 12) hasMore = false
                                        } else {
                                            // An empty page also ends paging.
                                            hasMore = false
                                        }
                                        // Reached on both branches, so the spinner always gives
                                        // way to the button or to a hidden footer.
                                        isLoadingMore = false
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = ObsidianCard,
                                    contentColor = GrassGreenLight
                                ),
                                border = BorderStroke(1.dp, ObsidianBorder),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                // The label, spacer and icon sit side by side in the Button's row
                                // content.
                                Text("Load More Styles", fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.width(8.dp))
                                Icon(Icons.Default.Add, contentDescription = null)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The search field of the Skins and Add-Ons tabs.
 */
@Composable
internal fun CatalogSearchField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // The field is fully controlled, showing only the value its caller passes back. Focus changes
    // only the border, from McBorderBlack to GrassGreenLight, while the text and container colours
    // stay the same.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        shape = RoundedCornerShape(4.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = ObsidianCard,
            unfocusedContainerColor = ObsidianCard,
            focusedBorderColor = GrassGreenLight,
            unfocusedBorderColor = McBorderBlack,
        )
    )
}

/**
 * A category chip of the Skins and Add-Ons tabs; the selected one is bold, shadowed and green.
 */
@Composable
internal fun CatalogCategoryChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // isSelected drives four things at once: label weight, text shadow, container and label colour
    // through the chip defaults, and the border colour set outside them.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    shadow = if (isSelected) MinecraftShadow else null
                )
            )
        },
        shape = RoundedCornerShape(4.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = ObsidianCard,
            labelColor = TextSecondary,
            selectedContainerColor = GrassGreenDark,
            selectedLabelColor = White,
        ),
        border = BorderStroke(
            width = 1.5.dp,
            color = if (isSelected) GrassGreenLight else McBorderBlack
        )
    )
}
