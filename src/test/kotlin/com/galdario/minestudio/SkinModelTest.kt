/*
 * Robolectric unit tests for the skin model without any UI. They cover SkinEditorEngine's
 * bucket-fill bounds and undo/redo history, the zip contents of SkinPackGenerator's .mcpack, and
 * SkinCanvasState PNG encoding with the SkinStorageManager draft round-trip. Pixels are 64x64 ARGB
 * ints indexed y * 64 + x, and the engine's result is read from state.value after each call.
 */
package com.galdario.minestudio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.galdario.minestudio.bedrock.SkinPackGenerator
import com.galdario.minestudio.data.repository.SkinStorageManager
import com.galdario.minestudio.skin.model.EditorTool
import com.galdario.minestudio.skin.model.SkinCanvasState
import com.galdario.minestudio.skin.model.SkinEditorEngine
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkinModelTest {
    /**
     * Two distinct opaque colours; 0 (transparent) is the value of a blank canvas.
     */
    private val a = 0xFF112233.toInt()
    private val b = 0xFF445566.toInt()

    @Test fun bucketFillStaysInBoundsStopsAtOtherColoursAndNeverWrapsRows() {
        val px = IntArray(4096)
        // A full-height wall of a at column 62 divides the texture.
        for (y in 0 until 64) px[y * 64 + 62] = a
        // A shorter wall at column 11, rows 8..15, cuts the first fill region off at x 10.
        for (y in 8..15) px[y * 64 + 11] = a
        val e = SkinEditorEngine(Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888))
        e.setTool(EditorTool.BUCKET)
        e.setColor(b)
        // The four extra arguments bound the fill to 8..15 on both axes, as the expected pixels
        // show; from (9,9) the fill reaches only x 8..10.
        e.onPixelTouched(9, 9, 8, 15, 8, 15)
        val p = e.state.value.pixels
        for (y in 0 until 64) for (x in 0 until 64) {
            val want = when {
                x == 62 || (x == 11 && y in 8..15) -> a
                x in 8..10 && y in 8..15 -> b
                else -> 0
            }
            assertEquals("($x,$y)", want, p[y * 64 + x])
        }
        // Whole-texture bounds: the wall at x=62 leaves the last column alone, and (63,y) must not
        // spill into (0,y+1).
        e.onPixelTouched(63, 0)
        val q = e.state.value.pixels
        // The whole of column 63 must turn b, so the fill runs down the full column.
        assertTrue((0 until 64).all { q[it * 64 + 63] == b })
        // (0,1) must stay 0: the fill did not wrap from the end of row 0 into the start of row 1.
        assertEquals(0, q[1 * 64 + 0])
        // (61,0), on the far side of the wall, stays untouched.
        assertEquals(0, q[61])
    }

    @Test fun undoRedoKeepOrderNewEditClearsRedoAndDepthIs25() {
        val e = SkinEditorEngine()
        e.setColor(a)
        // Each pencil touch is one undo step.
        e.onPixelTouched(0, 0)
        e.onPixelTouched(1, 0)
        e.undo()
        assertEquals(listOf(a, 0), e.state.value.pixels.take(2))
        e.undo()
        assertEquals(listOf(0, 0), e.state.value.pixels.take(2))
        assertFalse(e.state.value.canUndo)
        e.redo()
        e.redo()
        assertEquals(listOf(a, a), e.state.value.pixels.take(2))
        assertFalse(e.state.value.canRedo)
        e.undo()
        // A new edit after an undo drops the redo branch, so the next redo does nothing and (1,0)
        // stays empty.
        e.onPixelTouched(2, 0)
        assertFalse(e.state.value.canRedo)
        e.redo()
        assertEquals(listOf(a, 0, a), e.state.value.pixels.take(3))

        val d = SkinEditorEngine()
        d.setColor(a)
        // 30 edits, but only 25 are kept: undoing them all leaves the first 5 pixels painted,
        // because their steps fell out of the history.
        repeat(30) { d.onPixelTouched(it, 0) }
        repeat(30) { d.undo() }
        assertEquals(List(5) { a } + List(25) { 0 }, d.state.value.pixels.take(30))
        assertFalse(d.state.value.canUndo)
    }

    @Test fun skinPackHoldsManifestSkinsLangAndTheGivenPng() {
        // Every third pixel is a and the rest are transparent.
        val png = SkinCanvasState(IntArray(4096) { if (it % 3 == 0) a else 0 }).toPngByteArray()
        // Builds one slim pack and one classic pack and collects the header and module UUIDs from
        // each.
        val uuids = listOf(true, false).flatMap { slim ->
            val out = File(app.cacheDir, "p$slim.mcpack")
            assertEquals(out, SkinPackGenerator.generateSkinPack(png, "Zed Skin", slim, out).getOrThrow())
            val entries = ZipFile(out).use { z -> z.entries().toList().associate { it.name to z.getInputStream(it).readBytes() } }
            val manifest = JSONObject(String(entries.getValue("manifest.json")))
            val module = manifest.getJSONArray("modules").getJSONObject(0)
            assertEquals("skin_pack", module.getString("type"))
            val skins = JSONObject(String(entries.getValue("skins.json")))
            val skin = skins.getJSONArray("skins").getJSONObject(0)
            // The geometry name depends on whether the skin is slim.
            assertEquals(if (slim) "geometry.humanoid.customSlim" else "geometry.humanoid.custom", skin.getString("geometry"))
            assertEquals("skin.png", skin.getString("texture"))
            // The lang file must hold a pack-name key and a per-skin key combining the pack's and
            // the skin's localization_name.
            val key = skins.getString("localization_name")
            val lang = String(entries.getValue("texts/en_US.lang")).lines()
            assertTrue(lang.toString(), "skinpack.$key=Zed Skin" in lang)
            assertTrue(lang.toString(), "skin.$key.${skin.getString("localization_name")}=Zed Skin" in lang)
            // The PNG bytes must be stored in the zip unchanged.
            assertArrayEquals(png, entries.getValue("skin.png"))
            listOf(manifest.getJSONObject("header").getString("uuid"), module.getString("uuid"))
        }
        uuids.forEach { UUID.fromString(it) }
        // UUID.fromString checks each UUID's format; four distinct values means header and module
        // differ within a pack and between the two packs.
        assertEquals(4, uuids.toSet().size)
    }

    @Test fun pngRoundTripsAndDraftKeepsPixelsAndSlim() {
        // A mix of a, b and transparent pixels, so the round-trip also covers alpha 0.
        val px = IntArray(4096) { if (it % 7 == 0) a else if (it % 5 == 0) b else 0 }
        val bytes = SkinCanvasState(px).toPngByteArray()
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(64, bmp.width)
        assertEquals(64, bmp.height)
        // The decoded pixels must equal the input exactly, so the encoding loses nothing.
        assertArrayEquals(px, IntArray(4096).also { bmp.getPixels(it, 0, 64, 0, 0, 64, 64) })
        runBlocking {
            // No draft exists at the start.
            assertNull(SkinStorageManager.loadDraft(app))
            for (slim in listOf(true, false)) {
                // The second save overwrites the first, so each load must reflect the latest
                // isSlim.
                SkinStorageManager.saveDraft(app, SkinCanvasState(px, isSlim = slim)).getOrThrow()
                val d = SkinStorageManager.loadDraft(app)!!
                assertArrayEquals(px, d.pixels)
                assertEquals(slim, d.isSlim)
            }
            SkinStorageManager.clearDraft(app)
            // clearDraft makes loadDraft return null again.
            assertNull(SkinStorageManager.loadDraft(app))
        }
    }
}
