/*
 * Runs Robolectric Compose UI tests of the Skins tab against a local HTTP server whose handler
 * answers popular pages, search and one texture. The popular page 2, search and texture answers
 * each block on their own latch until the test counts it down, so a test can hold a request in
 * flight while it taps the UI. The tests cover offline chip and search filtering, paging and
 * dropping a late page after a category switch, importing into a zip pack opened through a view
 * intent, and the preset used when a texture is missing.
 */
package com.galdario.minestudio

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.galdario.minestudio.skin.model.SkinPresets
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.ZipFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The qualifiers give every test the same 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SkinsTabTest {
    // A texture unlike the fallback preset of the server skins' ids.
    private val texture = SkinPresets.getPresetBytes("rainbow_axolotl")
    /**
     * Each latch starts at 1, so its answer waits until the test counts it down, or for 10 seconds
     * if it never does; once counted down, later answers pass at once.
     */
    private val textureHeld = CountDownLatch(1)
    private val pageTwoHeld = CountDownLatch(1)
    private val searchHeld = CountDownLatch(1)

    /**
     * Order 0 makes this rule wrap the compose rule, so the server is running before the activity
     * starts and until it finishes.
     */
    @get:Rule(order = 0) val srv = ServerRule { req ->
        val u = req.requestUrl!!
        when (u.encodedPath) {
            "/api/skins/popular" -> if (u.queryParameter("page") != "2") body(skins(1..12))
                else body(skins(13..13)).also { pageTwoHeld.await(10, SECONDS) }
            "/api/skins/search" -> null.also { searchHeld.await(10, SECONDS) }
            "/tex.png" -> body(texture).also { textureHeld.await(10, SECONDS) }
            else -> null
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * For example, `skins(1..2)` gives s1 with texture `/tex.png` and s2 with `/missing.png`. The
     * missing texture and every preview URL fall to the handler's null branch.
     */
    private fun ServerRule.skins(ids: IntRange) = ids.joinToString(",", """{"skins":[""", "]}") {
        """{"id":"s$it","name":"Srv Skin $it","texture_url":"$base/${if (it == 2) "missing" else "tex"}.png","preview_url":"$base/p$it.png"}"""
    }
    /**
     * Decoded pixels are compared rather than file bytes. A null or undecodable input gives null,
     * and the code reads a 64x64 area.
     */
    private fun pixels(bytes: ByteArray?) = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        ?.let { bmp -> IntArray(64 * 64).also { bmp.getPixels(it, 0, 64, 0, 0, 64, 64) } }
    private fun openSkins(offline: Boolean, first: String) {
        if (offline) setHost(closedHost())
        rule.onNodeWithText("Skins").performClick()
        rule.waitText(first)
    }

    @Test fun offlineCuratedSkinsFilterByChipAndSearch() {
        openSkins(offline = true, first = "Master Chief")
        rule.onNodeWithText("Ninjas").performScrollTo().performClick()
        rule.waitGone("Master Chief")
        rule.onNodeWithText("Shadow Ninja").assertExists()
        // `onNode` needs exactly one match, so the screen must hold a single editable text field.
        rule.onNode(hasSetTextAction()).performTextReplacement("axolotl")
        rule.waitText("Rainbow Axolotl")
        rule.onNodeWithText("Shadow Ninja").assertDoesNotExist()
    }

    private fun loadMore() {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load More Styles"))
        rule.onNodeWithText("Load More Styles").performClick()
    }

    @Test fun serverSkinsShowPreviewAndLoadMore() {
        openSkins(offline = false, first = "Srv Skin 1")
        rule.onNodeWithContentDescription("Srv Skin 1").assertExists()
        // A page that arrives after the category changed belongs to the old list and is dropped.
        loadMore()
        // The category is switched while the page 2 answer is still held, and only then is page 2
        // released.
        rule.onNodeWithText("Anime").performScrollTo().performClick()
        pageTwoHeld.countDown()
        rule.waitText("Load More Styles")
        rule.onNodeWithText("Srv Skin 13").assertDoesNotExist()
        // Search answers null, yet the test expects the curated "Shadow Ninja" entry to appear.
        searchHeld.countDown()
        rule.waitText("Shadow Ninja")
        rule.onNodeWithText("Trending").performScrollTo().performClick()
        rule.waitText("Srv Skin 1")
        // `pageTwoHeld` is already at zero, so this page 2 answer arrives at once.
        loadMore()
        rule.waitText("Srv Skin 13")
        rule.onNodeWithText("Load More Styles").assertDoesNotExist()
    }

    @Test fun importDownloadsTextureIntoSkinPack() {
        openSkins(offline = false, first = "Srv Skin 1")
        rule.onAllNodesWithText("Import").onFirst().performClick()
        // Import is disabled while its download runs, so no second import can start.
        rule.onAllNodesWithText("Import").onFirst().assertIsNotEnabled()
        textureHeld.countDown()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Importing Srv Skin 1 to Minecraft..." }
        val intent = started()!!
        // Pairing the two values lets one assertion check both the action and the authority.
        assertEquals(Intent.ACTION_VIEW to "com.galdario.minestudio.fileprovider", intent.action to intent.data!!.authority)
        val pack = packsDir.listFiles()!!.single()
        assertEquals(intent.data!!.lastPathSegment, pack.name)
        // The served bytes must be stored unchanged as `skin.png`.
        ZipFile(pack).use { assertArrayEquals(texture, it.getInputStream(it.getEntry("skin.png")).readBytes()) }

        // A texture the server answers with 404 is replaced by the preset.
        rule.onAllNodesWithText("Import")[1].performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Importing Srv Skin 2 to Minecraft..." }
        val second = File(packsDir, started()!!.data!!.lastPathSegment!!)
        ZipFile(second).use {
            assertArrayEquals(pixels(SkinPresets.getPresetBytes("s2")), pixels(it.getInputStream(it.getEntry("skin.png")).readBytes()))
        }
    }

    @Test fun editOpensSkinInCreator() {
        // Srv Skin 2's texture answers 404, so its preset opens.
        openSkins(offline = false, first = "Srv Skin 2")
        rule.onAllNodesWithText("Edit")[1].performClick()
        rule.waitText("Skin Creator")
        val draft = File(app.filesDir, "current_draft_skin.png")
        // The file existing is not enough; the wait also needs its contents to decode.
        rule.waitUntil(10_000) { draft.exists() && pixels(draft.readBytes()) != null }
        assertArrayEquals(pixels(SkinPresets.getPresetBytes("s2")), pixels(draft.readBytes()))
    }
}
