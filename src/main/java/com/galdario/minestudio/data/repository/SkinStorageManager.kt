package com.galdario.minestudio.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.galdario.minestudio.skin.model.SkinCanvasState
import com.galdario.minestudio.skin.model.SkinGeometry.TEXTURE_SIZE
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles persistence of saved skins and the working draft.
 *
 * - Each saved skin is stored as a PNG file in the app's internal files directory ("saved_skins" folder).
 * - Metadata (name, timestamp, is_slim, etc.) is kept in SharedPreferences as a JSON array.
 * - Working draft is always saved to a fixed file.
 *
 * File and preference work in the suspend functions runs on Dispatchers.IO.
 */
object SkinStorageManager {
    private const val PREFS = "minestudio_skins"
    private const val KEY_SAVED_SKINS = "saved_skins_list"
    private const val KEY_DRAFT_SLIM = "draft_is_slim"
    private const val DRAFT_FILENAME = "current_draft_skin.png"
    private const val SKINS_DIR_NAME = "saved_skins"

    /**
     * Creates the folder on first use so that callers can write into it directly.
     */
    private fun getSkinsDir(context: Context): File {
        val dir = File(context.filesDir, SKINS_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    private fun getDraftFile(context: Context): File = File(context.filesDir, DRAFT_FILENAME)

    // ---------- Draft (auto-save of current work) ----------

    /** Saves the currently edited skin as the draft. */
    suspend fun saveDraft(context: Context, state: SkinCanvasState): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val draftFile = getDraftFile(context)
            // Opening the stream truncates the file, so each save replaces the previous draft.
            draftFile.outputStream().use { stream ->
                stream.write(state.toPngByteArray())
            }
            // Also persist the slim flag
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_DRAFT_SLIM, state.isSlim)
                .apply()
        }
    }

    /**
     * Loads the draft skin if it exists.
     * Returns a reconstructed SkinCanvasState with the saved isSlim value, or null if no draft.
     */
    suspend fun loadDraft(context: Context): SkinCanvasState? = withContext(Dispatchers.IO) {
        val draftFile = getDraftFile(context)
        // An empty draft file counts as no draft, the same rule hasDraft uses.
        if (!draftFile.exists() || draftFile.length() == 0L) return@withContext null

        runCatching {
            // decodeFile gives null for bytes it can't decode, so a corrupt draft yields null
            // instead of throwing.
            val bitmap = BitmapFactory.decodeFile(draftFile.absolutePath) ?: return@runCatching null
            // Falls back to false if the slim flag was never written.
            val isSlim = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_DRAFT_SLIM, false)

            // 64 * 64 = 4096 ARGB ints, stored row by row with a stride of 64.
            val pixels = IntArray(TEXTURE_SIZE * TEXTURE_SIZE)
            if (bitmap.width == TEXTURE_SIZE && bitmap.height == TEXTURE_SIZE) {
                bitmap.getPixels(pixels, 0, TEXTURE_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE)
            } else {
                // Any other size is resized to 64x64 with filtering off, so each pixel copies one
                // source pixel and edges stay hard. A 128x128 image keeps one pixel from each 2x2
                // block.
                val scaled = Bitmap.createScaledBitmap(bitmap, TEXTURE_SIZE, TEXTURE_SIZE, false)
                scaled.getPixels(pixels, 0, TEXTURE_SIZE, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE)
            }

            SkinCanvasState(pixels = pixels, isSlim = isSlim)
        }.getOrNull()
    }

    /** Checks if a draft exists on disk (fast path). */
    fun hasDraft(context: Context): Boolean {
        // This file check runs on the caller's thread.
        val f = getDraftFile(context)
        return f.exists() && f.length() > 0
    }

    suspend fun clearDraft(context: Context) = withContext(Dispatchers.IO) {
        val f = getDraftFile(context)
        if (f.exists()) f.delete()
    }

    // ---------- Saved skins library ----------

    /**
     * Saves the provided state as a new saved skin with the given name.
     * Also updates the draft to match what was saved.
     */
    suspend fun saveSkin(context: Context, name: String, state: SkinCanvasState): Result<SavedSkin> = withContext(Dispatchers.IO) {
        runCatching {
            val id = UUID.randomUUID().toString()
            // The file is named from the id, giving "skin_<uuid>.png".
            val filename = "skin_$id.png"
            val file = File(getSkinsDir(context), filename)

            file.outputStream().use { it.write(state.toPngByteArray()) }

            val skin = SavedSkin(
                id = id,
                name = name.trim().ifBlank { "Custom Skin" },
                timestamp = System.currentTimeMillis(),
                isSlim = state.isSlim,
                filename = filename
            )

            // This reads, changes and rewrites the whole stored list, so two saves running at once
            // can drop one entry.
            val list = getSavedSkins(context).toMutableList()
            // Remove any existing entry with same id (shouldn't happen) and add
            list.removeAll { it.id == id }
            list.add(0, skin) // newest first
            saveListToPrefs(context, list)

            // Also update draft
            saveDraft(context, state)

            // The Result from saveDraft is not read, so a failed draft write still returns the
            // saved skin.
            skin
        }
    }

    /** Returns all saved skins sorted by timestamp descending (most recent first). */
    fun getSavedSkins(context: Context): List<SavedSkin> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_SAVED_SKINS, null) ?: return emptyList()

        val result = mutableListOf<SavedSkin>()
        // A malformed entry ends parsing there. Entries read before it are still returned, and
        // unparseable JSON returns an empty list.
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                result.add(
                    SavedSkin(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                        isSlim = obj.optBoolean("is_slim", false),
                        filename = obj.getString("filename")
                    )
                )
            }
        } catch (_: Exception) {
        }
        // The stored order is ignored here. Entries without a timestamp get the current time, so
        // they sort first.
        return result.sortedByDescending { it.timestamp }
    }

    private fun saveListToPrefs(context: Context, skins: List<SavedSkin>) {
        val array = JSONArray()
        skins.forEach { skin ->
            val obj = JSONObject().apply {
                put("id", skin.id)
                put("name", skin.name)
                put("timestamp", skin.timestamp)
                put("is_slim", skin.isSlim)
                put("filename", skin.filename)
            }
            array.put(obj)
        }
        // apply() commits to memory at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SAVED_SKINS, array.toString())
            .apply()
    }

    /** Deletes a saved skin and its PNG file. */
    suspend fun deleteSkin(context: Context, id: String) = withContext(Dispatchers.IO) {
        val list = getSavedSkins(context).toMutableList()
        // An unknown id does nothing.
        val skin = list.find { it.id == id } ?: return@withContext

        val file = File(getSkinsDir(context), skin.filename)
        if (file.exists()) {
            file.delete()
        }

        list.removeAll { it.id == id }
        saveListToPrefs(context, list)
    }

    /** Loads a saved skin's PNG as a Bitmap, or null if the file is missing or can't be decoded. */
    suspend fun loadSkinBitmap(context: Context, skin: SavedSkin): Bitmap? = withContext(Dispatchers.IO) {
        val file = File(getSkinsDir(context), skin.filename)
        // A missing file gives null without attempting to decode it.
        if (!file.exists()) return@withContext null

        runCatching {
            BitmapFactory.decodeFile(file.absolutePath)
        }.getOrNull()
    }
}
