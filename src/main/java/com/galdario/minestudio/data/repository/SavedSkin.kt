/*
 * Holds the metadata of one saved skin as a value.
 */
package com.galdario.minestudio.data.repository

data class SavedSkin(
    val id: String,
    val name: String,
    val timestamp: Long,
    val isSlim: Boolean,
    val filename: String
)
