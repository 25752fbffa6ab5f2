/*
 * Streams the update file to the app cache and then opens it with an ACTION_VIEW intent, all
 * inside one suspend call. downloadAndInstall works on the IO dispatcher and hops to the main
 * thread only for progress callbacks and the final startActivity. The installer is launched only
 * after the whole body has been written and the streams are closed. Any exception along the way
 * comes back as a failed Result, not a throw.
 */
package com.galdario.minestudio.data.api

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the release APK named by GET /api/app-update into cache/updates and hands it to the
 * system package installer.
 */
class AppUpdateInstaller(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
) {
    suspend fun downloadAndInstall(
        context: Context,
        downloadUrl: String,
        latestApk: String,
        onProgress: (Float) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A relative download URL is resolved against the host saved in Settings.
            val prefs = context.getSharedPreferences("minestudio_prefs", Context.MODE_PRIVATE)
            // The elvis only satisfies getString's nullable return type; a missing key already
            // yields the default.
            val serverBase = prefs.getString("server_host", "catalog.example") ?: "catalog.example"
            val url = AppUpdateChecker().normalize(serverBase, downloadUrl)

            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            // An earlier download with the same name is overwritten, because outputStream
            // truncates the file.
            val file = File(dir, latestApk)
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) error("Download failed with HTTP ${response.code}")
                val body = response.body ?: error("Empty download payload")
                // -1 when the server sends no Content-Length; then only the final 1f is reported.
                val total = body.contentLength()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        var lastPercent = -1L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // Reported once per whole percent, since each report hops to the
                            // main thread, where the callback writes Compose state.
                            val percent = if (total > 0) done * 100 / total else -1L
                            // With total = 20000, the first 8192-byte read gives percent 40 and
                            // fraction 0.41. With total = -1, percent stays -1, never beats
                            // lastPercent, and nothing is reported here.
                            if (percent > lastPercent) {
                                lastPercent = percent
                                // This caps the fraction at 1 if more bytes arrive than
                                // Content-Length announced.
                                val fraction = (done.toFloat() / total).coerceAtMost(1f)
                                // The download loop waits here until the callback has run.
                                withContext(Dispatchers.Main) { onProgress(fraction) }
                            }
                        }
                    }
                }
            }

            // getUriForFile throws unless the provider's configured paths cover cache/updates,
            // which turns a finished download into a failed Result.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // This flag is needed because the context passed in may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            withContext(Dispatchers.Main) {
                onProgress(1f)
                context.startActivity(intent)
            }
        }
    }
}
