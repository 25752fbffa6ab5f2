package com.galdario.minestudio

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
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
import java.util.zip.ZipFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SkinsTabTest {
    // A texture unlike the fallback preset of the server skins' ids.
    private val texture = SkinPresets.getPresetBytes("rainbow_axolotl")

    @get:Rule(order = 0) val srv = ServerRule { req ->
        val u = req.requestUrl!!
        when (u.encodedPath) {
            "/api/skins/popular" -> body(skins(if (u.queryParameter("page") == "2") 13..13 else 1..12))
            "/tex.png" -> body(texture)
            else -> null
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun ServerRule.skins(ids: IntRange) = ids.joinToString(",", """{"skins":[""", "]}") {
        """{"id":"s$it","name":"Srv Skin $it","texture_url":"$base/tex.png","preview_url":"$base/p$it.png"}"""
    }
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
        rule.onNode(hasSetTextAction()).performTextReplacement("axolotl")
        rule.waitText("Rainbow Axolotl")
        rule.onNodeWithText("Shadow Ninja").assertDoesNotExist()
    }

    @Test fun serverSkinsShowPreviewAndLoadMore() {
        openSkins(offline = false, first = "Srv Skin 1")
        rule.onNodeWithContentDescription("Srv Skin 1").assertExists()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load More Styles"))
        rule.onNodeWithText("Load More Styles").performClick()
        rule.waitText("Srv Skin 13")
        rule.onNodeWithText("Load More Styles").assertDoesNotExist()
    }

    @Test fun importDownloadsTextureIntoSkinPack() {
        openSkins(offline = false, first = "Srv Skin 1")
        rule.onAllNodesWithText("Import").onFirst().performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Importing Srv Skin 1 to Minecraft..." }
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW to "com.galdario.minestudio.fileprovider", intent.action to intent.data!!.authority)
        val pack = packsDir.listFiles()!!.single()
        assertEquals(intent.data!!.lastPathSegment, pack.name)
        ZipFile(pack).use { assertArrayEquals(texture, it.getInputStream(it.getEntry("skin.png")).readBytes()) }
    }

    @Test fun editOpensSkinInCreator() {
        openSkins(offline = true, first = "Master Chief")
        rule.onAllNodesWithText("Edit").onFirst().performClick()
        rule.waitText("Skin Creator")
        val draft = File(app.filesDir, "current_draft_skin.png")
        rule.waitUntil(10_000) { draft.exists() && pixels(draft.readBytes()) != null }
        assertArrayEquals(pixels(SkinPresets.getPresetBytes("master_chief")), pixels(draft.readBytes()))
    }
}
