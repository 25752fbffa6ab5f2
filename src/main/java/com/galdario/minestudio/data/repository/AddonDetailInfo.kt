/*
 * Pairs an addon id with its description and screenshot paths.
 */
package com.galdario.minestudio.data.repository

data class AddonDetailInfo(
    val id: String,
    val description: String,
    val screenshots: List<String>
)
