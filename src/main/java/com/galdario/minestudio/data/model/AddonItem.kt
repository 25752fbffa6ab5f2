/*
 * Holds one add-on catalog entry as read from JSON, with snake_case keys such as icon_url mapped
 * to properties. The seven properties without defaults must be present, and any other absent key
 * takes the default shown.
 */
package com.galdario.minestudio.data.model

import com.galdario.minestudio.bedrock.BedrockPackType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true ties this class to AddonItemJsonAdapter, so adding, removing or
 * reordering a parameter here needs matching edits in that adapter.
 */
@JsonClass(generateAdapter = true)
data class AddonItem(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "category") val category: AddonCategory = AddonCategory.ALL,
    @Json(name = "author") val author: String,
    @Json(name = "version") val version: String,
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "download_url") val downloadUrl: String,
    @Json(name = "pack_type") val packType: BedrockPackType = BedrockPackType.ADDON,
    @Json(name = "file_size") val fileSize: String = "1.2 MB",
    @Json(name = "rating") val rating: Float = 4.8f,
    @Json(name = "screenshots") val screenshots: List<String> = emptyList(),
    @Json(name = "features") val features: List<String> = emptyList(),
    @Json(name = "instructions") val instructions: String = "",
    @Json(name = "edition") val edition: String = "Bedrock Edition (.mcaddon)"
)
