/*
 * Keeps two stacks of cloned pixel arrays: undo steps, newest first, which pushSnapshot caps at
 * maxDepth by dropping the oldest, and redo steps, which each new snapshot clears.
 */
package com.galdario.minestudio.skin.model

import java.util.ArrayDeque

class SkinEditorHistory(private val maxDepth: Int = 25) {
    private val undoStack = ArrayDeque<IntArray>(maxDepth)
    private val redoStack = ArrayDeque<IntArray>(maxDepth)

    val canUndo get() = undoStack.isNotEmpty()
    val canRedo get() = redoStack.isNotEmpty()

    fun pushSnapshot(pixels: IntArray) {
        if (undoStack.size >= maxDepth) undoStack.removeLast()
        undoStack.push(pixels.clone())
        redoStack.clear()
    }

    fun undo(currentPixels: IntArray): IntArray? {
        if (undoStack.isEmpty()) return null
        // The current pixels move onto the redo stack before the previous snapshot is returned.
        redoStack.push(currentPixels.clone())
        return undoStack.pop()
    }

    fun redo(currentPixels: IntArray): IntArray? {
        if (redoStack.isEmpty()) return null
        undoStack.push(currentPixels.clone())
        return redoStack.pop()
    }

    fun clear() { undoStack.clear(); redoStack.clear() }
}
