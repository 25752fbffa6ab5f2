/*
 * Writes a Bedrock skin pack zip containing a manifest, a skin list, an en_US text table and the
 * skin PNG, and returns the output file wrapped in a Result. One key derived from the header UUID
 * ties the names in skins.json to the lines of the text table, so both must be built from the same
 * packKey. Any exception thrown while building or writing comes back as a failed Result instead of
 * escaping.
 */
package com.galdario.minestudio.bedrock

import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a one-skin Bedrock skin pack (.mcpack) from a 64×64 PNG.
 */
object SkinPackGenerator {

    /**
     * Localization name of the single skin, reused as the last segment of its skin.<packKey>.<key>
     * text line.
     */
    private const val SKIN_KEY = "custom"

    fun generateSkinPack(
        pngBytes: ByteArray,
        skinName: String,
        isSlim: Boolean,
        out: File
    ): Result<File> = runCatching {
        // Header and module get separate random UUIDs, drawn anew on every call.
        val headerUuid = UUID.randomUUID().toString()
        val moduleUuid = UUID.randomUUID().toString()
        // Minecraft keys its text table on the pack name, so each pack gets its own key.
        val packKey = "MineStudio_" + headerUuid.replace("-", "").take(12)

        val manifest = JSONObject()
            .put("format_version", 1)
            .put(
                "header",
                JSONObject()
                    .put("name", skinName)
                    .put("uuid", headerUuid)
                    .put("version", version())
            )
            .put(
                "modules",
                JSONArray().put(
                    JSONObject()
                        .put("type", "skin_pack")
                        .put("uuid", moduleUuid)
                        .put("version", version())
                )
            )

        // Both names carry packKey. For example, a header UUID starting "0f3c9a12-7b4e-" gives
        // "MineStudio_0f3c9a127b4e".
        val skins = JSONObject()
            .put(
                "skins",
                JSONArray().put(
                    JSONObject()
                        .put("localization_name", SKIN_KEY)
                        .put("geometry", if (isSlim) "geometry.humanoid.customSlim" else "geometry.humanoid.custom")
                        .put("texture", "skin.png")
                        .put("type", "free")
                )
            )
            .put("serialize_name", packKey)
            .put("localization_name", packKey)

        // Every line ends with \n, and skinName is written unescaped.
        val lang = "skinpack.$packKey=$skinName\nskin.$packKey.$SKIN_KEY=$skinName\n"

        // use closes the zip before out is returned; on an exception the partly written file stays
        // at out.
        ZipOutputStream(out.outputStream().buffered()).use { zip ->
            zip.writeEntry("manifest.json", manifest.toString(2).toByteArray())
            // toString(2) indents by two spaces, and Kotlin's toByteArray encodes as UTF-8.
            zip.writeEntry("skins.json", skins.toString(2).toByteArray())
            zip.writeEntry("texts/en_US.lang", lang.toByteArray())
            zip.writeEntry("skin.png", pngBytes)
        }
        out
    }

    /**
     * Builds [1, 0, 0] afresh for each caller, so the header and the module never share one
     * JSONArray.
     */
    private fun version() = JSONArray().put(1).put(0).put(0)

    /**
     * Opens, fills and closes one entry, so each call leaves the stream ready for the next
     * putNextEntry.
     */
    private fun ZipOutputStream.writeEntry(name: String, bytes: ByteArray) {
        putNextEntry(ZipEntry(name))
        write(bytes)
        closeEntry()
    }
}
