/*
 * Hands Minecraft Bedrock content files on this device to the game for import. launchPackImport
 * checks the file and repacks a .mcworld whose level.dat is nested in a folder. It then turns the
 * file into a FileProvider content URI and starts an ACTION_VIEW intent, aimed at the Minecraft
 * package when that is installed, with a chooser as the fallback if the start fails.
 * importSkinDirectly writes a skin pack into the cache through SkinPackGenerator and then takes
 * the same launch path. Both public entry points return a Result, so thrown errors reach the
 * caller as failures.
 */
package com.galdario.minestudio.bedrock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.FileProvider

import java.io.File

/**
 * Handles one-tap import to Minecraft Bedrock on the same device.
 */
object BedrockImporter {

    private const val AUTHORITY_SUFFIX = ".fileprovider"

    /**
     * Asking PackageManager for the package info is the probe; only NameNotFoundException is
     * mapped to false.
     */
    fun isMinecraftInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(MINECRAFT_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    const val MINECRAFT_PACKAGE = "com.mojang.minecraftpe"

    /**
     * Opens a .mcpack / .mcaddon / .mcworld in Minecraft for import,
     * falling back to a chooser if Minecraft can't be opened directly.
     */
    fun launchPackImport(context: Context, packFile: File): Result<Unit> {
        return runCatching {
            // A failed require throws IllegalArgumentException, which runCatching turns into a
            // failed Result, so no intent is sent.
            require(packFile.exists()) { "File does not exist: ${packFile.absolutePath}" }
            if (packFile.extension.equals("mcworld", ignoreCase = true)) {
                require(normalizeWorldArchive(packFile)) { "Invalid world file: missing level.dat" }
            }

            val authority = "${context.packageName}$AUTHORITY_SUFFIX"
            val uri = runCatching {
                FileProvider.getUriForFile(context, authority, packFile)
            }.getOrElse {
                FileProvider.getUriForFile(
                    context,
                    "com.example.minestudio.fileprovider",
                    packFile
                )
            }

            val mime = BedrockPackType.fromFileName(packFile.name).mimeType
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                // The read grant lets the receiving app open the content URI. NEW_TASK is needed
                // because the context passed in may not be an activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Try direct to Bedrock if installed
                if (isMinecraftInstalled(context)) {
                    setPackage(MINECRAFT_PACKAGE)
                }
            }

            try {
                context.startActivity(intent)
            } catch (_: Exception) {
                // Clearing the package lets the chooser list any app that handles the MIME type.
                intent.setPackage(null)
                val chooser = Intent.createChooser(intent, "Open with Minecraft")
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
            }
        }
    }

    /** One-tap: generate a skin pack in-app and open it in Minecraft for import. */
    fun importSkinDirectly(
        context: Context,
        pngBytes: ByteArray,
        skinName: String,
        isSlim: Boolean
    ): Result<Unit> = runCatching {
        val dir = File(context.cacheDir, "packs").apply { mkdirs() }
        // For example, "My Skin!" becomes "My_Skin_". The timestamp suffix gives each import of
        // the same name its own file.
        val safe = skinName.replace(Regex("[^a-zA-Z0-9_-]"), "_").ifBlank { "skin" }
        val out = File(dir, "${safe}_${System.currentTimeMillis()}.mcpack")
        SkinPackGenerator.generateSkinPack(pngBytes, skinName, isSlim, out).getOrThrow()
        launchPackImport(context, out).getOrThrow()
    }

    /**
     * Ensures level.dat sits at the archive root, re-packing the world folder
     * if it is nested one level deeper.
     */
    private fun normalizeWorldArchive(file: File): Boolean {
        if (!file.exists() || file.length() == 0L) return false
        val temp = File(file.parentFile, "${file.nameWithoutExtension}_norm.tmp")
        return try {
            java.util.zip.ZipFile(file).use { zip ->
                val entries = zip.entries().asSequence().toList()
                if (entries.any { it.name.equals("level.dat", ignoreCase = true) }) return true
                val levelEntry = entries.firstOrNull { it.name.endsWith("/level.dat", ignoreCase = true) }
                    ?: return false
                // For an entry "MyWorld/level.dat" the prefix is "MyWorld/", so
                // "MyWorld/db/CURRENT" is written as "db/CURRENT". Entries outside that folder are
                // dropped.
                val prefix = levelEntry.name.substringBeforeLast("level.dat")
                java.util.zip.ZipOutputStream(temp.outputStream().buffered()).use { out ->
                    entries.forEach { entry ->
                        val name = entry.name
                        if (!name.startsWith(prefix, ignoreCase = true)) return@forEach
                        val stripped = name.substring(prefix.length)
                        if (stripped.isBlank()) return@forEach
                        out.putNextEntry(java.util.zip.ZipEntry(stripped))
                        if (!entry.isDirectory) zip.getInputStream(entry).use { it.copyTo(out) }
                        out.closeEntry()
                    }
                }
            }
            // The original file is replaced only when the rewritten archive has content, and the
            // result of the rename is returned.
            if (temp.exists() && temp.length() > 0L) {
                file.delete()
                temp.renameTo(file)
            } else false
        } catch (_: Exception) {
            // Any read or write error discards the partial temp file and reports the world as
            // invalid.
            temp.delete()
            false
        }
    }
}
