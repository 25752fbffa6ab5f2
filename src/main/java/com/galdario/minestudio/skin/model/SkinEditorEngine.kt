/*
 * Holds a 64×64 skin as an ARGB pixel array inside a StateFlow and applies each edit by publishing
 * a new SkinCanvasState copy. Loading, reset, pencil, eraser and bucket fill first push the
 * current pixels into SkinEditorHistory, then publish the new array, then call onStateChanged.
 * Undo and redo swap arrays through the same history. setTool, setColor, setLayer and setBodyPart
 * only update state, with no history step and no callback.
 */
package com.galdario.minestudio.skin.model

import android.graphics.Bitmap
import android.graphics.Color
import com.galdario.minestudio.skin.model.SkinGeometry.TEXTURE_SIZE
import java.util.ArrayDeque
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Headless engine managing the state and pixel mutations of a Minecraft skin.
 */
class SkinEditorEngine(initialBitmap: Bitmap? = null) {

    private val history = SkinEditorHistory()
    /**
     * Seeded once from the constructor bitmap; no history snapshot is recorded for this first
     * state.
     */
    private val _state = MutableStateFlow(createInitial(initialBitmap))
    val state: StateFlow<SkinCanvasState> = _state.asStateFlow()

    // Invoked after pixel or model-type changes
    var onStateChanged: ((SkinCanvasState) -> Unit)? = null

    private fun createInitial(bmp: Bitmap?): SkinCanvasState {
        val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)
        if (bmp != null) {
            // Nearest-neighbour scaling (filter false) keeps hard pixel edges, so a 128×128 bitmap
            // becomes 64×64. A null bitmap leaves every pixel 0, which is fully transparent.
            val scaled = if (bmp.width != TEXTURE_SIZE || bmp.height != TEXTURE_SIZE) {
                Bitmap.createScaledBitmap(bmp, TEXTURE_SIZE, TEXTURE_SIZE, false)
            } else bmp
            scaled.getPixels(pixels, 0, TEXTURE_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE)
        }
        return SkinCanvasState(pixels = pixels)
    }

    fun loadBitmap(bmp: Bitmap, isSlim: Boolean = false) {
        val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)
        val scaled = if (bmp.width != TEXTURE_SIZE || bmp.height != TEXTURE_SIZE) {
            Bitmap.createScaledBitmap(bmp, TEXTURE_SIZE, TEXTURE_SIZE, false)
        } else bmp
        scaled.getPixels(pixels, 0, TEXTURE_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE)
        
        // The snapshot is taken before the state changes, so undo returns to the pixels shown
        // before the load, and any redo steps are discarded.
        history.pushSnapshot(_state.value.pixels)
        _state.update { it.copy(pixels = pixels, isSlim = isSlim, canUndo = true, canRedo = false) }
        onStateChanged?.invoke(_state.value)
    }

    fun loadState(newState: SkinCanvasState) {
        history.pushSnapshot(_state.value.pixels)
        // The incoming state replaces tool, color and every other field, but only pixels go to
        // history, so undo restores pixels only.
        _state.update { newState.copy(canUndo = true, canRedo = false) }
        onStateChanged?.invoke(_state.value)
    }

    fun resetBlank(isSlim: Boolean = false) {
        history.pushSnapshot(_state.value.pixels)
        val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)
        _state.update { it.copy(pixels = pixels, isSlim = isSlim, canUndo = true, canRedo = false) }
        onStateChanged?.invoke(_state.value)
    }

    fun setTool(tool: EditorTool) { _state.update { it.copy(currentTool = tool) } }
    fun setColor(color: Int) { _state.update { it.copy(selectedColor = color) } }
    fun setLayer(layer: SkinLayer) { _state.update { it.copy(activeLayer = layer) } }
    fun setBodyPart(part: BodyPart) { _state.update { it.copy(selectedPart = part) } }
    /**
     * Model type is not recorded in history, so undo does not revert it, though listeners are
     * still notified.
     */
    fun setModelType(isSlim: Boolean) { 
        _state.update { it.copy(isSlim = isSlim) } 
        onStateChanged?.invoke(_state.value)
    }

    /**
     * The inclusive bounds only limit the bucket fill; passing a face rect's edges keeps the fill
     * inside that face. Other tools ignore them.
     */
    fun onPixelTouched(x: Int, y: Int, minX: Int = 0, maxX: Int = 63, minY: Int = 0, maxY: Int = 63) {
        if (x < 0 || x >= TEXTURE_SIZE || y < 0 || y >= TEXTURE_SIZE) return
        val s = _state.value
        when (s.currentTool) {
            EditorTool.PENCIL -> mutatePixel(x, y, s.selectedColor)
            EditorTool.ERASER -> mutatePixel(x, y, Color.TRANSPARENT)
            EditorTool.PICKER -> {
                val picked = s.getPixel(x, y)
                // Transparent pixels are not picked, so sampling an empty area keeps the current
                // color; picking changes no pixels and adds no history step.
                if (picked != Color.TRANSPARENT) setColor(picked)
            }
            EditorTool.BUCKET -> fill(x, y, s.selectedColor, minX, maxX, minY, maxY)
        }
    }

    private fun mutatePixel(x: Int, y: Int, color: Int) {
        // Each pencil or eraser touch is its own undo step, because one snapshot is pushed per
        // pixel.
        history.pushSnapshot(_state.value.pixels)
        // Cloning leaves the previous state's array and the stored snapshot unchanged.
        val pixels = _state.value.pixels.clone()
        pixels[y * TEXTURE_SIZE + x] = color
        _state.update { it.copy(pixels = pixels, canUndo = true, canRedo = false) }
        onStateChanged?.invoke(_state.value)
    }

    /**
     * Breadth-first fill over 4-connected pixels that match the start pixel's color, within the
     * bounds. Tapping an empty 8×8 face with bounds set to that face recolors all 64 pixels and
     * nothing outside it.
     */
    private fun fill(sx: Int, sy: Int, fill: Int, minX: Int, maxX: Int, minY: Int, maxY: Int) {
        val target = _state.value.getPixel(sx, sy)
        // Filling with the color already present changes nothing, so no history step is recorded.
        if (target == fill) return
        history.pushSnapshot(_state.value.pixels)
        val pixels = _state.value.pixels.clone()
        val queue: ArrayDeque<Pair<Int, Int>> = ArrayDeque()
        queue.add(sx to sy)
        val visited = BooleanArray(TEXTURE_SIZE * TEXTURE_SIZE)
        while (queue.isNotEmpty()) {
            val (x, y) = queue.removeFirst()
            if (x !in minX..maxX || y !in minY..maxY) continue
            val idx = y * TEXTURE_SIZE + x
            // A pixel can be queued twice before it is reached; the visited check drops the second
            // entry.
            if (visited[idx] || pixels[idx] != target) continue
            visited[idx] = true
            pixels[idx] = fill
            if (x > minX && pixels[idx - 1] == target && !visited[idx - 1]) queue.add((x - 1) to y)
            if (x < maxX && pixels[idx + 1] == target && !visited[idx + 1]) queue.add((x + 1) to y)
            if (y > minY && pixels[idx - TEXTURE_SIZE] == target && !visited[idx - TEXTURE_SIZE]) queue.add(x to (y - 1))
            if (y < maxY && pixels[idx + TEXTURE_SIZE] == target && !visited[idx + TEXTURE_SIZE]) queue.add(x to (y + 1))
        }
        _state.update { it.copy(pixels = pixels, canUndo = true, canRedo = false) }
        onStateChanged?.invoke(_state.value)
    }

    fun undo() {
        // Null means there is nothing to undo; state and listener are left untouched.
        val restored = history.undo(_state.value.pixels) ?: return
        // canRedo is true because history.undo has just saved the current pixels on the redo
        // stack.
        _state.update { it.copy(pixels = restored, canUndo = history.canUndo, canRedo = true) }
        onStateChanged?.invoke(_state.value)
    }

    fun redo() {
        val restored = history.redo(_state.value.pixels) ?: return
        _state.update { it.copy(pixels = restored, canUndo = true, canRedo = history.canRedo) }
        onStateChanged?.invoke(_state.value)
    }
}
