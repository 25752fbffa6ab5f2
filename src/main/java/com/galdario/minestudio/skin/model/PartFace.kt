/*
 * The six faces of a body part box, each with its label.
 */
package com.galdario.minestudio.skin.model

enum class PartFace(val displayName: String) {
    TOP("Top"),
    BOTTOM("Bottom"),
    RIGHT("Right"),
    FRONT("Front"),
    LEFT("Left"),
    BACK("Back")
}
