/*
 * Robolectric UI tests drive MainActivity's Creator tab through Compose semantics and raw touch
 * input. They judge the result from the autosaved draft PNG, from SkinStorageManager or from
 * captured screen pixels. The drawing canvas exposes no semantics, so cell() works out a canvas
 * cell's screen position from the bounds of the preview card and the "Skin Creator" heading; tap()
 * and shownAt() build on it. Saving happens after the edit, so awaitDraft polls by decoding the
 * draft into a 64x64 ARGB array indexed y * 64 + x until a condition holds. Every test first
 * selects the Creator tab.
 */
package com.galdario.minestudio

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.galdario.minestudio.data.repository.SkinStorageManager
import com.galdario.minestudio.skin.model.SkinCanvasState
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
// Below ~460dp the tool row squeezes the Redo button to zero width.
@Config(qualifiers = "w480dp-h891dp")
class CreatorTabTest {
    // A local server with no routes keeps the start-up Add-Ons fetch off the network.
    @get:Rule(order = 0) val srv = ServerRule { null }
    /**
     * Order 1 nests the activity launch inside the server rule, so the server is already running
     * when MainActivity starts.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The pencil starts out black: the undo and export tests paint black without choosing a
     * swatch.
     */
    private val black = 0xFF000000.toInt()
    /**
     * White comes from swatch 5 in the save test, and from painting after the slider is set to 1
     * in the paint test.
     */
    private val white = 0xFFFFFFFF.toInt()
    private val skinTone = 0xFFFFE0BD.toInt() // palette swatch 6

    // The 3D preview card is the only tall clickable node; the palette swatches sit in the LazyRow.
    private val previewCard = hasClickAction() and SemanticsMatcher("tall") { it.size.height > it.size.width * 3 / 2 }
    /**
     * A swatch is any clickable node below something that supports scroll-to-index, which is what
     * the LazyRow provides; tests pick swatches by their position.
     */
    private val swatch = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())

    // The canvas has no semantics: it is centred in the space left of the preview card, 220dp tall.
    private fun cell(col: Int, row: Int, w: Int, h: Int): Offset {
        // w and h are the chosen face's size in texture pixels; the canvas is drawn 220dp tall and
        // as wide as that ratio gives.
        val d = rule.density.density
        val card = rule.onNode(previewCard).fetchSemanticsNode().boundsInRoot
        val left = rule.onNodeWithText("Skin Creator").fetchSemanticsNode().boundsInRoot.left
        // For a 4x12 arm face, wPx = 220 * 4 / 12, about 73.3dp, so narrow faces come out
        // narrower, not shorter.
        val hPx = 220 * d
        val wPx = hPx * w / h
        // The canvas is centred between the heading's left edge and the card's left edge less an
        // 8dp gap. At density 1 with an 8x8 face, heading left 16 and card left 300: x0 = (16 +
        // 300 - 8 - 220) / 2 = 44.
        val x0 = (left + card.left - 8 * d - wPx) / 2
        val y0 = card.center.y - hPx / 2
        // Adding half a cell aims at the cell centre, e.g. cell (0,0) of an 8x8 face lands at x 44
        // + 13.75 = 57.75, away from the cell borders.
        return Offset(x0 + (col + 0.5f) * wPx / w, y0 + (row + 0.5f) * hPx / h)
    }

    private fun tap(col: Int, row: Int, w: Int, h: Int) {
        val at = cell(col, row, w, h)
        // The click goes to the root because the canvas has no node of its own; the offset is in
        // root coordinates, the same space as boundsInRoot in cell().
        rule.onRoot().performTouchInput { click(at) }
    }

    private fun shownAt(col: Int, row: Int, w: Int, h: Int): Int {
        val at = cell(col, row, w, h)
        // Captures the whole root and reads the pixel at the truncated cell centre. The result is
        // the colour on screen, background included, not the texture value.
        return rule.onRoot().captureToImage().asAndroidBitmap().getPixel(at.x.toInt(), at.y.toInt())
    }

    // captureToImage of a dialog needs JDK 21 under Robolectric; draw its window instead.
    private fun dialogImage(): Bitmap {
        // Uses the most recently shown dialog; the !! fails the test if it has no window.
        val v = ShadowDialog.getLatestDialog().window!!.decorView
        return Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }

    /**
     * The Creator's autosaved draft; tests read it to see edits as they were persisted.
     */
    private val draftFile get() = File(app.filesDir, "current_draft_skin.png")

    /**
     * Returns null while the file is missing or does not yet decode, so awaitDraft keeps polling
     * during a write.
     */
    private fun draft(): IntArray? {
        // decodeFile fails on JDK 17 under Robolectric (FileDescriptor reflection), bytes work.
        val bytes = runCatching { draftFile.readBytes() }.getOrNull() ?: return null
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        // Stride 64 lays rows end to end, so (x, y) sits at y * 64 + x, e.g. head front (8,8) is
        // index 520.
        return IntArray(4096).also { bmp.getPixels(it, 0, 64, 0, 0, 64, 64) }
    }

    /**
     * Polls for up to 10 s; a null draft counts as not ready.
     */
    private fun awaitDraft(check: (IntArray) -> Boolean) =
        rule.waitUntil(10_000) { draft()?.let(check) == true }

    /**
     * One draft is carried through pencil, bucket, eraser and picker, and each step relies on the
     * pixels left by the one before.
     */
    @Test fun paintsChosenPartFaceLayerWithEveryToolPaletteAndLightness() {
        rule.onNodeWithText("Creator").performClick()
        rule.onAllNodes(swatch)[6].performClick()
        tap(0, 0, 8, 8) // head front base is 8x8 at (8,8)
        // Cell (0,0) of the head front maps to texture (8,8).
        awaitDraft { it[8 * 64 + 8] == skinTone }

        rule.onNodeWithText("Right Arm").performClick()
        rule.onNodeWithText("Back").performScrollTo().performClick()
        rule.onNodeWithText("Outer Clothes").performClick()
        tap(1, 2, 4, 12) // right arm outer back is 4x12 at (52,36)
        // Cell (1,2) of the 4x12 face placed at (52,36) is texture (53,38).
        awaitDraft { it[38 * 64 + 53] == skinTone }

        // The only node with SetProgress is the slider; setting it to 1 makes the next fill white
        // instead of the skin tone.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        rule.onNodeWithText("Bucket").performClick()
        tap(0, 0, 4, 12)
        // The fill covers the whole face, x 52..55 and y 36..47, in white except the earlier
        // skin-tone pixel at (53,38), which has a different colour. The neighbours outside each
        // edge, (51,36), (56,36), (52,35) and (52,48), stay transparent, so the fill stops at the
        // face border.
        awaitDraft { p ->
            (36..47).all { y -> (52..55).all { x -> p[y * 64 + x] == if (x == 53 && y == 38) skinTone else white } } &&
                p[36 * 64 + 51] == 0 && p[36 * 64 + 56] == 0 && p[35 * 64 + 52] == 0 && p[48 * 64 + 52] == 0
        }

        rule.onNodeWithText("Eraser").performClick()
        tap(1, 2, 4, 12)
        // Only the tapped pixel becomes transparent; its neighbour (52,38) stays white, so the
        // eraser clears one pixel.
        awaitDraft { it[38 * 64 + 53] == 0 && it[38 * 64 + 52] == white }

        // Picker then samples cell (0,0), white after the fill, and the pencil repaints the erased
        // pixel (53,38) with that colour.
        rule.onAllNodes(swatch)[0].performClick()
        rule.onNodeWithText("Picker").performClick()
        tap(0, 0, 4, 12)
        rule.onNodeWithText("Pencil").performClick()
        tap(1, 2, 4, 12)
        awaitDraft { it[38 * 64 + 53] == white }
    }

    @Test fun undoAndRedoStepThroughEdits() {
        rule.onNodeWithText("Creator").performClick()
        // Undo must be disabled before any edit is made.
        rule.onNodeWithContentDescription("Undo").assertIsNotEnabled()
        tap(0, 0, 8, 8)
        tap(1, 0, 8, 8)
        // Two pencil taps on neighbouring cells make two separate undo steps.
        awaitDraft { it[8 * 64 + 8] == black && it[8 * 64 + 9] == black }
        rule.onNodeWithContentDescription("Undo").performClick()
        // One undo removes only the second tap at (9,8).
        awaitDraft { it[8 * 64 + 8] == black && it[8 * 64 + 9] == 0 }
        rule.onNodeWithContentDescription("Redo").performClick()
        awaitDraft { it[8 * 64 + 9] == black }
        // Once the only undone step is redone, nothing is left to redo.
        rule.onNodeWithContentDescription("Redo").assertIsNotEnabled()
    }

    @Test fun livePreviewOpensDraggable360Dialog() {
        rule.onNodeWithText("Creator").performClick()
        // The blank capture is the reference for detecting when the card re-renders.
        val blank = rule.onNode(previewCard).captureToImage().asAndroidBitmap()
        rule.onNodeWithText("Bucket").performClick()
        tap(0, 0, 8, 8)
        // sameAs compares pixel content, so the wait ends at the first capture that differs from
        // the blank card.
        rule.waitUntil(10_000) { !rule.onNode(previewCard).captureToImage().asAndroidBitmap().sameAs(blank) }

        rule.onNode(previewCard).performClick()
        // The hint text confirms the dialog is open and serves as the anchor for the drag.
        val hint = rule.onNodeWithText("Drag to rotate character in 360°").assertExists()
        val before = dialogImage()
        hint.performTouchInput {
            // In the hint's local coordinates the swipe runs (16 + 140) dp below its bottom edge:
            // 200dp across its centre, taking 300 ms.
            val y = height + (16 + 140) * density
            swipe(Offset(centerX - 100 * density, y), Offset(centerX + 100 * density, y), 300)
        }
        rule.waitForIdle()
        // The redrawn dialog window must differ from the one captured before the drag.
        assertFalse(before.sameAs(dialogImage()))
        rule.onNodeWithText("Done").performClick()
        // Done closes the dialog, so its text must be gone.
        rule.onNodeWithText("Full 360° Preview!").assertDoesNotExist()
    }

    // Under Robolectric a text field inside a dialog keeps Compose from ever getting idle, so the
    // Save dialog is driven with the clock paused, through its semantics actions.
    private fun saveDialog(act: (() -> List<SemanticsNode>) -> Unit) {
        // With autoAdvance off, frames only run when frames() steps the clock, so nothing waits
        // for an idle that never comes.
        rule.mainClock.autoAdvance = false
        rule.onAllNodesWithText("Save")[0].performClick()
        // Searches the dialog's view tree depth-first for the first Compose root; its semantics
        // owner holds the dialog's nodes.
        fun find(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Flattens the tree parent-first so callers can search every node by text or by action.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        // Three rounds of draining the main looper and stepping one frame let clicks and text
        // changes settle before the nodes are read.
        fun frames() = repeat(3) { shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeByFrame() }
        // act receives a function, not a list, so each call re-reads the tree after a few frames
        // and sees the state left by the previous action.
        act {
            frames()
            find(ShadowDialog.getLatestDialog().window!!.decorView)!!.semanticsOwner.rootSemanticsNode.all()
        }
        // Extra frames after act let the final Save or Cancel take effect before the clock runs on
        // its own again.
        frames()
        rule.mainClock.autoAdvance = true
    }

    /**
     * Text values are joined with ", " and the node must carry OnClick, so labels that are not
     * clickable are skipped; first throws if nothing matches.
     */
    private fun List<SemanticsNode>.node(text: String) =
        first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text && SemanticsActions.OnClick in it.config }

    /**
     * Calls the OnClick lambda directly instead of sending touch input, which would need the
     * paused clock to advance.
     */
    private fun List<SemanticsNode>.tapNode(text: String) = node(text).config[SemanticsActions.OnClick].action!!()

    @Test fun saveDialogStoresNamedSlimSkinAndDraftIsRestoredOnRelaunch() {
        rule.onNodeWithText("Creator").performClick()
        // Swatch 5 paints white, as the check below confirms.
        rule.onAllNodes(swatch)[5].performClick()
        tap(0, 0, 8, 8)
        awaitDraft { it[8 * 64 + 8] == white }
        saveDialog { nodes ->
            nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("Steve"))
            nodes().tapNode("Slim")
            nodes().tapNode("Save")
        }
        // Waits until a saved skin exists and the draft also reports slim, so Slim reached the
        // editor state as well as the saved entry.
        rule.waitUntil(10_000) {
            SkinStorageManager.getSavedSkins(app).isNotEmpty() && runBlocking { SkinStorageManager.loadDraft(app) }?.isSlim == true
        }
        val saved = SkinStorageManager.getSavedSkins(app).single()
        assertEquals("Steve", saved.name)
        assertTrue(saved.isSlim)
        // The stored bitmap's head front pixel (8,8) must be the white that was painted.
        assertEquals(white, runBlocking { SkinStorageManager.loadSkinBitmap(app, saved) }!!.getPixel(8, 8))

        // Recreating the activity rebuilds the composition; the canvas must come back from the
        // draft, with Undo still enabled and Slim still selected.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Creator").performClick()
        rule.waitUntil(10_000) { shownAt(0, 0, 8, 8) == white }
        rule.onNodeWithContentDescription("Undo").assertIsEnabled()
        saveDialog { nodes ->
            assertEquals(true, nodes().node("Slim").config.getOrNull(SemanticsProperties.Selected))
            nodes().tapNode("Cancel")
        }
    }

    @Test fun loadSheetLoadsDeletesImportsAndStartsBlank() {
        val red = 0xFFE53935.toInt()
        val green = 0xFF4CAF50.toInt()
        runBlocking {
            // Seeds Alpha as all red and slim and Beta as fully transparent, then clears the draft
            // so the canvas starts empty.
            SkinStorageManager.saveSkin(app, "Alpha", SkinCanvasState(IntArray(4096) { red }, isSlim = true))
            SkinStorageManager.saveSkin(app, "Beta", SkinCanvasState(IntArray(4096)))
            SkinStorageManager.clearDraft(app)
        }
        rule.onNodeWithText("Creator").performClick()
        // The first Load node opens the sheet.
        rule.onAllNodesWithText("Load")[0].performClick()
        // Picks the Load button whose parent also holds the text Alpha, i.e. the button in Alpha's
        // row.
        rule.onNode(hasText("Load") and hasParent(hasAnyChild(hasText("Alpha")))).performClick()
        awaitDraft { p -> p.all { it == red } }

        rule.onAllNodesWithText("Load")[0].performClick()
        rule.onNode(hasContentDescription("Delete") and hasParent(hasAnyChild(hasText("Beta")))).performClick()
        // Waits for Beta's row to disappear before checking that storage holds only Alpha.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Beta").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Alpha"), SkinStorageManager.getSavedSkins(app).map { it.name })

        val png = File(app.cacheDir, "picked.png")
        // A 64x64 all-green PNG in the cache is the file the picker result will point to.
        val picked = Bitmap.createBitmap(IntArray(4096) { green }, 64, 64, Bitmap.Config.ARGB_8888)
        png.outputStream().use { picked.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("Import from Gallery").performClick()
        val activity = shadowOf(rule.activity)
        // Robolectric records the launched picker intent; its action must be ACTION_GET_CONTENT.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // Delivers the file URI back as a RESULT_OK result for that same request.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        awaitDraft { p -> p.all { it == green } }
        assertEquals("Imported custom skin!", ShadowToast.getTextOfLatestToast())

        rule.onAllNodesWithText("Load")[0].performClick()
        rule.onNodeWithText("New Blank Skin").performClick()
        // New Blank Skin must delete the draft file and close the sheet titled Load Skin.
        rule.waitUntil(10_000) { !draftFile.exists() && rule.onAllNodesWithText("Load Skin").fetchSemanticsNodes().isEmpty() }
        assertEquals(0xFF333538.toInt(), shownAt(0, 0, 8, 8)) // checkerboard: the canvas is empty
    }

    @Test fun exportSendsCanvasToMinecraftAsSkinPack() {
        // Registers a package under Minecraft's package name so that app counts as installed; the
        // intent below must name it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mojang.minecraftpe" })
        rule.onNodeWithText("Creator").performClick()
        rule.onNodeWithText("Bucket").performClick()
        tap(0, 0, 8, 8)
        awaitDraft { it[8 * 64 + 8] == black }
        rule.onNodeWithText("Export to Minecraft").performScrollTo().performClick()
        // Waits until an activity start has been recorded before reading it.
        rule.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.mojang.minecraftpe", intent.`package`)
        // Exactly one pack must be in cache/packs, with the .mcpack extension, and the VIEW
        // intent's URI must end in its file name.
        val pack = File(app.cacheDir, "packs").listFiles()!!.single()
        assertTrue(pack.name.endsWith(".mcpack"))
        assertEquals(pack.name, intent.data!!.lastPathSegment)
        val bytes = ZipFile(pack).use { z -> z.getInputStream(z.getEntry("skin.png")).readBytes() }
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The skin.png inside the pack must match the draft pixel for pixel.
        assertArrayEquals(draft(), IntArray(4096).also { bmp.getPixels(it, 0, 64, 0, 0, 64, 64) })
    }
}
