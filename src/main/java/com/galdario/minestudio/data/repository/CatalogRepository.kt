/*
 * Supplies Minecraft addon and skin listings, and downloads and installs packs. Each fetch
 * function builds a URL with AppUpdateChecker.normalize, runs a blocking OkHttp call on the IO
 * dispatcher and maps a JSON array into model objects. A failure or an empty first page falls back
 * to the bundled CuratedData lists, filtered by the matching synchronous get function.
 * downloadAndInstallAddon resolves the pack URL against the stored server host and caches the file
 * under the app's "packs" cache directory. It then records the download and hands the file to
 * BedrockImporter.
 */
package com.galdario.minestudio.data.repository

import android.content.Context
import com.galdario.minestudio.bedrock.BedrockImporter
import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.api.AppUpdateChecker
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.model.SkinItem
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * A caller may pass its own client; the default allows 15 seconds to connect and 30 seconds per
 * read, and every network call in this class goes through it.
 */
class CatalogRepository(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
) {
    /**
     * Filters the bundled list in memory: ALL matches every category, and a blank query matches
     * every item. Otherwise the query is matched case-insensitively against title or description,
     * so "tnt" matches a title "TNT Cannon". Other categories, DOWNLOADED and FAVORITES included,
     * need an exact category match.
     */
    fun getAddons(category: AddonCategory = AddonCategory.ALL, query: String = ""): List<AddonItem> {
        return CuratedData.ADDONS.filter { item ->
            val matchCategory = category == AddonCategory.ALL || item.category == category
            val matchQuery = query.isBlank() || item.title.contains(query, ignoreCase = true) || item.description.contains(query, ignoreCase = true)
            matchCategory && matchQuery
        }
    }

    suspend fun fetchAddons(
        host: String = "catalog.example",
        category: AddonCategory = AddonCategory.ALL,
        query: String = "",
        page: Int = 1
    ): List<AddonItem> = withContext(Dispatchers.IO) {
        runCatching {
            // The server gets "all" for these three categories; any other category is sent as its
            // lowercase enum name, so a constant FOO_BAR is sent as "foo_bar".
            val categoryQuery = if (category == AddonCategory.ALL || category == AddonCategory.DOWNLOADED || category == AddonCategory.FAVORITES) {
                "all"
            } else {
                category.name.lowercase()
            }
            // The query is trimmed, then form-encoded, so " red car " is sent as "red+car".
            val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
            val url = AppUpdateChecker().normalize(
                hostOrUrl = host,
                pathOrUrl = "/api/addons?query=$encodedQuery&category=$categoryQuery&page=$page"
            )

            val request = Request.Builder().url(url).build()
            // A non-success status, a missing body or a missing "addons" array all give an empty
            // list here, which the fallback below turns into curated data on page 1.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching emptyList<AddonItem>()
                val raw = response.body?.string() ?: return@runCatching emptyList<AddonItem>()
                val json = JSONObject(raw)
                val array = json.optJSONArray("addons") ?: return@runCatching emptyList<AddonItem>()

                buildList {
                    for (index in 0 until array.length()) {
                        val item = array.getJSONObject(index)
                        // The "gallery" key is read only when "screenshots" is absent or not an
                        // array.
                        val galleryJsonArray = item.optJSONArray("screenshots") ?: item.optJSONArray("gallery")
                        val screenshots = mutableListOf<String>()
                        if (galleryJsonArray != null) {
                            for (i in 0 until galleryJsonArray.length()) {
                                screenshots.add(galleryJsonArray.getString(i))
                            }
                        }

                        val featuresJsonArray = item.optJSONArray("features")
                        val features = mutableListOf<String>()
                        if (featuresJsonArray != null) {
                            for (i in 0 until featuresJsonArray.length()) {
                                features.add(featuresJsonArray.getString(i))
                            }
                        }

                        // A fresh checker per item resolves the icon, download and screenshot URLs
                        // against the same host used for the request.
                        val checker = AppUpdateChecker()
                        // Each item takes the requested category, not one from the JSON.
                        // Snake_case keys are tried before camelCase, and fixed defaults fill
                        // fields missing under both keys. Any pack type other than PACK or WORLD,
                        // after uppercasing, becomes ADDON.
                        add(
                            AddonItem(
                                id = item.optString("id"),
                                title = item.optString("title"),
                                description = item.optString("description"),
                                category = category,
                                author = item.optString("author", "Community"),
                                version = item.optString("version", "1.21"),
                                iconUrl = checker.normalize(
                                    host,
                                    item.optString("icon_url", item.optString("iconUrl", ""))
                                ),
                                downloadUrl = checker.normalize(
                                    host,
                                    item.optString("download_url", item.optString("downloadUrl", ""))
                                ),
                                packType = when (item.optString("pack_type", item.optString("packType", "ADDON")).uppercase()) {
                                    "PACK" -> BedrockPackType.PACK
                                    "WORLD" -> BedrockPackType.WORLD
                                    else -> BedrockPackType.ADDON
                                },
                                fileSize = item.optString("file_size", item.optString("fileSize", "1.2 MB")),
                                rating = item.optDouble("rating", 4.8).toFloat(),
                                screenshots = screenshots.map { url ->
                                    checker.normalize(host, url)
                                },
                                features = features,
                                instructions = item.optString("instructions", "Tap to add to Minecraft."),
                                edition = item.optString("edition", "Bedrock Edition (.mcaddon)")
                            )
                        )
                    }
                }
            }
        }.getOrElse {
            // Any exception, such as a network error or malformed JSON, is swallowed into an empty
            // list.
            emptyList()
        }.ifEmpty {
            // Only page 1 falls back to curated data, so later pages come back empty instead of
            // repeating the same curated items.
            if (page == 1) getAddons(category, query) else emptyList()
        }
    }

    /**
     * Calls server GET /api/addon-detail and returns the addon's id, description and normalized
     * screenshot URLs, or null if the request failed (offline, HTTP error, bad payload).
     */
    suspend fun fetchAddonDetail(
        host: String = "catalog.example",
        addonId: String
    ): AddonDetailInfo? = withContext(Dispatchers.IO) {
        // As in the list fetch, any thrown exception ends in null via getOrNull.
        runCatching {
            val encodedId = URLEncoder.encode(addonId, "UTF-8")
            val url = AppUpdateChecker().normalize(
                hostOrUrl = host,
                pathOrUrl = "/api/addon-detail?id=$encodedId"
            )

            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching null
                val raw = response.body?.string() ?: return@runCatching null
                val json = JSONObject(raw)
                // The payload must wrap its fields in a "detail" object; without one the result is
                // null.
                val detail = json.optJSONObject("detail") ?: return@runCatching null

                val screenshotsArray = detail.optJSONArray("screenshots")
                val screenshots = mutableListOf<String>()
                val normalizer = AppUpdateChecker()
                if (screenshotsArray != null) {
                    for (i in 0 until screenshotsArray.length()) {
                        val rawUrl = screenshotsArray.getString(i)
                        // Blank screenshot entries are dropped before normalizing, unlike in
                        // fetchAddons.
                        if (rawUrl.isNotBlank()) {
                            screenshots.add(normalizer.normalize(host, rawUrl))
                        }
                    }
                }

                // If the payload has no "id", the requested addonId is returned instead.
                AddonDetailInfo(
                    detail.optString("id", addonId),
                    detail.optString("description", ""),
                    screenshots
                )
            }
        }.getOrNull()
    }

    /**
     * A blank query returns the whole curated list. Otherwise a skin matches when its name or any
     * one of its tags contains the query, ignoring case.
     */
    fun getSkins(query: String = ""): List<SkinItem> {
        return if (query.isBlank()) {
            CuratedData.SKINS
        } else {
            CuratedData.SKINS.filter { skin ->
                skin.name.contains(query, ignoreCase = true) || skin.tags.any { it.contains(query, ignoreCase = true) }
            }
        }
    }

    suspend fun fetchSkins(
        host: String = "catalog.example",
        query: String = "",
        page: Int = 1
    ): List<SkinItem> = withContext(Dispatchers.IO) {
        runCatching {
            // A non-blank query uses the search endpoint, and a blank one uses the popular
            // listing; both pass the page number.
            val url = if (query.isNotBlank()) {
                val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
                AppUpdateChecker().normalize(
                    hostOrUrl = host,
                    pathOrUrl = "/api/skins/search?query=$encodedQuery&page=$page"
                )
            } else {
                AppUpdateChecker().normalize(
                    hostOrUrl = host,
                    pathOrUrl = "/api/skins/popular?page=$page"
                )
            }

            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching emptyList<SkinItem>()
                val raw = response.body?.string() ?: return@runCatching emptyList<SkinItem>()
                val json = JSONObject(raw)
                val array = json.optJSONArray("skins") ?: return@runCatching emptyList<SkinItem>()
                buildList {
                    for (index in 0 until array.length()) {
                        val item = array.getJSONObject(index)
                        val tagsArray = item.optJSONArray("tags")
                        val tags = mutableListOf<String>()
                        if (tagsArray != null) {
                            for (i in 0 until tagsArray.length()) {
                                tags.add(tagsArray.getString(i))
                            }
                        }
                        // Texture and preview URLs are kept as sent, without normalizing against
                        // the host.
                        val textureUrl = item.optString("texture_url", item.optString("skinUrl", ""))
                        val previewUrl = item.optString("preview_url", item.optString("previewUrl", ""))
                        add(
                            SkinItem(
                                id = item.optString("id"),
                                name = item.optString("name"),
                                textureUrl = textureUrl,
                                previewUrl = previewUrl,
                                author = item.optString("author", item.optString("creator", "Community")),
                                isSlim = item.optBoolean("is_slim", false),
                                tags = tags
                            )
                        )
                    }
                }
            }
        }.getOrElse { emptyList() }
            .ifEmpty {
                // The same page-1-only fallback as for addons, here to the curated skins.
                if (page == 1) getSkins(query) else emptyList()
            }
    }

    /**
     * Every exception in the body, including the explicit error calls, becomes a failed Result
     * instead of propagating.
     */
    suspend fun downloadAndInstallAddon(context: Context, item: AddonItem, forceRedownload: Boolean = false): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Resolve relative URLs using the user-set server URL.
            val prefs = context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE)
            // The stored host is read under the "server_host" key; a missing value falls back to
            // the default catalog host.
            val serverBase = prefs.getString("server_host", "catalog.example")
                ?: "catalog.example"
            val resolvedUrl = if (
                !item.downloadUrl.startsWith("http://") && !item.downloadUrl.startsWith("https://")
            ) {
                AppUpdateChecker().normalize(serverBase, item.downloadUrl)
            } else {
                item.downloadUrl
            }

            val cacheDir = File(context.cacheDir, "packs")
            cacheDir.mkdirs()
            // A WORLD pack, or ".mcworld" anywhere in the URL, wins first. Otherwise the first of
            // ".mcpack" or ".mcaddon" found in the URL decides, and ".zip" or no match uses the
            // pack type's own extension. For example, "/files/castle.mcpack" on an ADDON item
            // gives "mcpack".
            val ext = when {
                item.packType == BedrockPackType.WORLD || resolvedUrl.contains(".mcworld", true) -> "mcworld"
                resolvedUrl.contains(".mcpack", true) -> "mcpack"
                resolvedUrl.contains(".mcaddon", true) -> "mcaddon"
                resolvedUrl.contains(".zip", true) -> item.packType.extension
                else -> item.packType.extension
            }
            // The cache name joins id and version, e.g. id "castle" and version "1.21" give
            // "castle_1.21.mcpack", so a new version gets a separate file.
            val fileName = "${item.id}_${item.version}.$ext"
            val targetFile = File(cacheDir, fileName)
            val cacheRoot = cacheDir.canonicalFile
            // An id or version with path parts, such as "../x", would resolve outside the "packs"
            // directory, so the call fails before any file is touched.
            if (targetFile.canonicalFile.parentFile != cacheRoot) {
                error("Invalid pack file name: $fileName")
            }
            // A forced redownload deletes the cached copy so the download step below runs.
            if (forceRedownload && targetFile.exists()) {
                targetFile.delete()
            }
            // A cached world without level.dat is treated as broken and fetched again.
            if (ext == "mcworld" && targetFile.exists()) {
                // A file that cannot be opened as a zip counts as not a world and is deleted too.
                val looksLikeWorld = runCatching {
                    ZipFile(targetFile).use { zip ->
                        zip.entries().asSequence().any { entry ->
                            entry.name.equals("level.dat", ignoreCase = true) ||
                                entry.name.endsWith("/level.dat", ignoreCase = true)
                        }
                    }
                }.getOrDefault(false)
                if (!looksLikeWorld) {
                    targetFile.delete()
                }
            }

            // Both a missing file and a zero-length file are downloaded again; otherwise the
            // cached file is reused.
            if (!targetFile.exists() || targetFile.length() == 0L) {
                val request = Request.Builder().url(resolvedUrl).build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        error("Download failed with HTTP ${response.code} for $resolvedUrl")
                    }
                    // A response without a body fails the whole call.
                    val body = response.body ?: error("Empty download payload")
                    // A download cut off partway is deleted, so the next attempt fetches it whole.
                    try {
                        body.byteStream().use { input ->
                            targetFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                    } catch (e: Exception) {
                        // The partial file is removed before rethrowing, so the failure reaches
                        // runCatching and the Result.
                        targetFile.delete()
                        throw e
                    }
                }
            }

            // The download is recorded before the import runs, so an import failure still leaves
            // the file recorded while the Result reports the failure.
            DownloadedAddonsManager.recordDownload(context, item, targetFile)
            BedrockImporter.launchPackImport(context, targetFile).getOrThrow()
        }
    }
}
