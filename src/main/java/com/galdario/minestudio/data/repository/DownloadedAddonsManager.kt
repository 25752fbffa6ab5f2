/*
 * Keeps a download history and a set of favorite ids in one private SharedPreferences file. The
 * history is a JSON array of AddonItem fields under one key. Writers read it through
 * getDownloadedAddons, change it, then write the whole array back through saveList. isDownloaded
 * also requires cached pack files under cacheDir/packs. Favorites are a separate string set with
 * no link to the history.
 */
package com.galdario.minestudio.data.repository

import android.content.Context
import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Downloaded addons log + favorites persisted in SharedPreferences. */
object DownloadedAddonsManager {

    private const val KEY_DL = "downloaded_addons_json"
    private const val KEY_FAV = "favorite_ids"
    private const val PREFS = "minestudio_downloads"

    /**
     * Keeps the history newest first with at most one record per id, because any earlier record
     * with the same id is removed before the insert at index 0. For example, history [a, b]
     * becomes [b, a] after recording b.
     */
    fun recordDownload(context: Context, item: AddonItem, packFile: File) {
        val current = getDownloadedAddons(context).toMutableList()
        current.removeAll { it.id == item.id }
        current.add(0, item)
        saveList(context, current)
    }

    /**
     * Returns an empty list when nothing was saved. Missing fields take the defaults below, and
     * unknown category or pack_type names fall back to ALL and ADDON. If parsing fails partway,
     * the items read so far are kept and the rest are dropped. screenshots and features are
     * neither saved nor read.
     */
    fun getDownloadedAddons(context: Context): List<AddonItem> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DL, null)
            ?: return emptyList()
        val list = mutableListOf<AddonItem>()
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(
                    AddonItem(
                        id = obj.optString("id"),
                        title = obj.optString("title"),
                        description = obj.optString("description"),
                        category = runCatching { AddonCategory.valueOf(obj.optString("category", "ALL")) }
                            .getOrDefault(AddonCategory.ALL),
                        author = obj.optString("author", "Community"),
                        version = obj.optString("version", "1.21"),
                        iconUrl = obj.optString("icon_url"),
                        downloadUrl = obj.optString("download_url"),
                        packType = runCatching { BedrockPackType.valueOf(obj.optString("pack_type", "ADDON")) }
                            .getOrDefault(BedrockPackType.ADDON),
                        fileSize = obj.optString("file_size", "1.2 MB"),
                        rating = obj.optDouble("rating", 4.8).toFloat(),
                        instructions = obj.optString("instructions", ""),
                        edition = obj.optString("edition", "Bedrock Edition (.mcaddon)")
                    )
                )
            }
        } catch (_: Exception) { }
        return list
    }

    /**
     * Needs both a history record and at least one file named with the id plus an underscore. A
     * null listing, as when the packs directory is absent, counts as not downloaded.
     */
    fun isDownloaded(context: Context, addonId: String): Boolean {
        getDownloadedAddons(context).find { it.id == addonId } ?: return false
        return File(context.cacheDir, "packs").listFiles { file -> file.name.startsWith("${addonId}_") }
            ?.isNotEmpty() == true
    }

    /**
     * The history record is removed even when no file matched, so a false result can still mean
     * the record is gone.
     */
    fun deleteDownloadedAddon(context: Context, item: AddonItem): Boolean {
        var deleted = false
        File(context.cacheDir, "packs").listFiles { file -> file.name.startsWith("${item.id}_") }
            ?.forEach { if (it.delete()) deleted = true }
        saveList(context, getDownloadedAddons(context).filter { it.id != item.id })
        return deleted
    }

    fun isFavorite(context: Context, addonId: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY_FAV, emptySet())?.contains(addonId) == true

    /**
     * Returns true when the id was added. The stored set is copied first because the set returned
     * by getStringSet must not be modified in place.
     */
    fun toggleFavorite(context: Context, addonId: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val favs = prefs.getStringSet(KEY_FAV, emptySet())?.toMutableSet() ?: mutableSetOf()
        val added = if (favs.contains(addonId)) { favs.remove(addonId); false } else { favs.add(addonId); true }
        prefs.edit().putStringSet(KEY_FAV, favs).apply()
        return added
    }

    /**
     * Uses the same snake_case keys that getDownloadedAddons reads. rating is stored as a Double,
     * and apply() writes to disk asynchronously.
     */
    private fun saveList(context: Context, list: List<AddonItem>) {
        val arr = JSONArray()
        list.forEach { item ->
            arr.put(JSONObject().apply {
                put("id", item.id); put("title", item.title); put("description", item.description)
                put("category", item.category.name); put("author", item.author); put("version", item.version)
                put("icon_url", item.iconUrl); put("download_url", item.downloadUrl)
                put("pack_type", item.packType.name); put("file_size", item.fileSize); put("rating", item.rating.toDouble())
                put("edition", item.edition); put("instructions", item.instructions)
            })
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DL, arr.toString()).apply()
    }
}
