/*
 * The editor's four tools, each carrying the label shown for it.
 */
package com.galdario.minestudio.skin.model

enum class EditorTool(val displayName: String) {
    PENCIL("Pencil"),
    ERASER("Eraser"),
    PICKER("Picker"),
    BUCKET("Bucket")
}
