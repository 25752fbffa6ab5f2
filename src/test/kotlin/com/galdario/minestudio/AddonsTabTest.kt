/*
 * UI tests that launch MainActivity under Robolectric against a MockWebServer and drive the
 * add-ons tab. ServerRule is ordered first, so the host preference points at the mock server
 * before the activity starts. Two latches hold search and page-two responses on the server thread,
 * so the tests choose the order in which responses arrive. The tests cover paging with a late
 * page, offline fallback with category and search filters, the detail sheet, install and import,
 * and delete confirmation.
 */
package com.galdario.minestudio

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.DownloadedAddonsManager
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A 411dp by 891dp screen gives the one-column grid, so cards and the load-more footer can be
 * reached by scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddonsTabTest {
    /**
     * Order 0 makes this rule start before the activity rule, so the app reads the mock host on
     * launch.
     */
    @get:Rule(order = 0) val srv = ServerRule { req ->
        val u = req.requestUrl!!
        val q = u.queryParameter("query").orEmpty()
        // Blocks only the server's thread for up to 10 seconds, leaving the UI running while the
        // response is held.
        if (q.isNotEmpty()) searchHeld.await(10, SECONDS)
        if (u.queryParameter("page") == "2") pageTwoHeld.await(10, SECONDS)
        when (u.encodedPath) {
            "/api/addons" -> body(addons(when {
                q.isNotEmpty() -> listOf("Srv $q")
                u.queryParameter("page") == "2" -> listOf("Srv B1")
                else -> listOf("Srv World", "Srv Broken") + (3..10).map { "Srv A$it" }
            }))
            "/api/addon-detail" -> body("""{"detail":{"description":"Detail of ${u.queryParameter("id")} from server"}}""")
            "/dl/Srv_World.mcworld" -> body(zip("W/level.dat", "W/db/1"))
            else -> null
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Ids replace spaces with underscores, so "Srv World" becomes id "Srv_World" with download
     * path "/dl/Srv_World.mcworld", written with the snake_case key.
     */
    private fun addons(titles: List<String>) = titles.joinToString(",", """{"addons":[""", "]}") {
        val id = it.replace(' ', '_')
        """{"id":"$id","title":"$it","description":"About $it","download_url":"/dl/$id.mcworld"}"""
    }
    /**
     * Matches the install button inside the card whose text contains the title, which tells apart
     * the identical buttons of different cards.
     */
    private fun cardButton(title: String) =
        rule.onNode(hasText("Add to Minecraft") and hasAnyAncestor(hasText(title)))
    private val pageTwoHeld = CountDownLatch(1)
    private val searchHeld = CountDownLatch(1)
    /**
     * The file name an install is expected to use: id, version and pack extension.
     */
    private val worldFile get() = File(packsDir, "Srv_World_1.21.mcworld")

    /**
     * The footer can be below the visible grid, so it is scrolled into view before clicking.
     */
    private fun loadMore() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load More Add-Ons"))
        rule.onNodeWithText("Load More Add-Ons").performClick()
    }

    @Test fun browsesServerPagesLoadsMoreAndSearchesServer() {
        rule.waitText("Srv World")
        // A page that arrives after the search changed belongs to the old list and is dropped.
        loadMore()
        rule.onNode(hasSetTextAction()).performTextInput("dragon")
        pageTwoHeld.countDown()
        // Once page two is released, the test waits for the footer and then checks the late page
        // added nothing.
        rule.waitText("Load More Add-Ons")
        rule.onNodeWithText("Srv B1").assertDoesNotExist()
        searchHeld.countDown()
        rule.waitText("Srv dragon")
        rule.onNodeWithText("Srv World").assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.waitText("Srv World")
        // pageTwoHeld is already released, so this request returns at once; one item is below 10,
        // so the footer disappears.
        loadMore()
        rule.waitText("Srv B1")
        rule.onNodeWithText("Load More Add-Ons").assertDoesNotExist()
    }

    @Test fun offlineCuratedListFiltersByCategoryAndSearch() {
        // A host on a closed port makes remote fetches fail, so the screen falls back to its
        // curated list.
        setHost(closedHost())
        val local = AddonItem("mine", "Mine Log Entry", "", author = "a", version = "1", iconUrl = "", downloadUrl = "")
        // Only the download record is needed for the Downloaded category; the file itself is never
        // read here.
        DownloadedAddonsManager.recordDownload(app, local, File("unused"))
        DownloadedAddonsManager.toggleFavorite(app, "pokerock")
        // Leaving and re-entering the tab recomposes the screen, which re-reads the host just
        // changed after launch.
        rule.onNodeWithText("Skins").performClick()
        rule.onNodeWithText("Add-Ons").performClick()
        rule.waitText("True Survival - Zombie Apocalypse")

        rule.onNodeWithText("Weapons & Armor").performScrollTo().performClick()
        rule.waitGone("True Survival - Zombie Apocalypse")
        rule.onNodeWithText("Marvel & DC Superheroes v9").assertExists()
        rule.onNodeWithText("Downloaded").performScrollTo().performClick()
        rule.waitText("Mine Log Entry")
        rule.onNodeWithText("Favorites").performScrollTo().performClick()
        rule.waitText("PokéRock Bedrock (SERP Pokémon)")
        // Only the one favorited add-on remains, so exactly one install button is present.
        assertEquals(1, rule.onAllNodesWithText("Add to Minecraft").fetchSemanticsNodes().size)

        rule.onNodeWithText("All").performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("miner")
        rule.waitGone("PokéRock Bedrock (SERP Pokémon)")
        rule.onNodeWithText("Master Miner Core").assertExists()
    }

    /**
     * Opening a card triggers the detail request, whose description includes the id; two taps on
     * the heart must flip the stored flag on and then off.
     */
    @Test fun detailSheetShowsServerDescriptionAndTogglesFavorite() {
        rule.waitText("Srv A3")
        rule.onNodeWithText("Srv A3").performClick()
        rule.waitText("Detail of Srv_A3 from server")
        rule.onNodeWithContentDescription("Favorite").performClick()
        assertTrue(DownloadedAddonsManager.isFavorite(app, "Srv_A3"))
        rule.onNodeWithContentDescription("Favorite").performClick()
        assertTrue(!DownloadedAddonsManager.isFavorite(app, "Srv_A3"))
    }

    /**
     * Installs a world, expects a VIEW intent through the app's FileProvider, checks that the
     * archive's top folder was stripped and that the download was recorded, then checks that a 404
     * reaches the user as an error toast.
     */
    @Test fun installDownloadsNormalisesRecordsAndImports() {
        rule.waitText("Srv World")
        cardButton("Srv World").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Opening Minecraft..." }
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.galdario.minestudio.fileprovider", intent.data!!.authority)
        assertEquals(listOf("level.dat", "db/1"), zipNames(worldFile))
        assertEquals(listOf("Srv_World"), DownloadedAddonsManager.getDownloadedAddons(app).map { it.id })

        cardButton("Srv Broken").performClick()
        rule.waitUntil(10_000) {
            ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Error: Download failed with HTTP 404")
        }
    }

    /**
     * Sets up a file and record so the sheet shows Delete. Cancel must keep both, while confirming
     * with the dialog's button, the last "Delete" node, must remove both.
     */
    @Test fun deleteFromDetailSheetAsksFirst() {
        rule.waitText("Srv World")
        packsDir.mkdirs()
        worldFile.writeBytes(zip("level.dat"))
        val item = AddonItem("Srv_World", "Srv World", "", author = "a", version = "1.21", iconUrl = "", downloadUrl = "")
        DownloadedAddonsManager.recordDownload(app, item, worldFile)
        rule.onNodeWithText("Srv World").performClick()

        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertTrue(worldFile.exists() && DownloadedAddonsManager.isDownloaded(app, "Srv_World"))

        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.onAllNodesWithText("Delete").onLast().performClick()
        assertTrue(!worldFile.exists() && DownloadedAddonsManager.getDownloadedAddons(app).isEmpty())
    }
}
