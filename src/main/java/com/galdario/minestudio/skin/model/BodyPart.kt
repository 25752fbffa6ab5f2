/*
 * Names the six figure parts, each with the label its selector chip shows.
 */
package com.galdario.minestudio.skin.model

enum class BodyPart(val displayName: String) {
    HEAD("Head"),
    TORSO("Torso"),
    RIGHT_ARM("Right Arm"),
    LEFT_ARM("Left Arm"),
    RIGHT_LEG("Right Leg"),
    LEFT_LEG("Left Leg")
}
