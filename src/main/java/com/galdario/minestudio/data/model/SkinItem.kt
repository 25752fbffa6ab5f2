/*
 * Describes one skin as read from JSON with snake_case keys; id, name and texture_url are
 * required, while preview_url, author, is_slim and tags take defaults when absent.
 */
package com.galdario.minestudio.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SkinItem(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "texture_url") val textureUrl: String,
    @Json(name = "preview_url") val previewUrl: String = "",
    @Json(name = "author") val author: String = "Community",
    @Json(name = "is_slim") val isSlim: Boolean = false,
    @Json(name = "tags") val tags: List<String> = emptyList()
)
