/*
 * Fetches the update JSON on the IO dispatcher and compares its version_code with the version code
 * of the installed package. normalize turns the configured host and a path into a full URL, and
 * the installer and the add-on banner also use it for relative server paths. A network error, a
 * non-2xx status, a missing body or a missing required field each comes back as a failed Result.
 */
package com.galdario.minestudio.data.api

import android.content.Context
import android.os.Build
import com.galdario.minestudio.data.model.AppUpdateInfo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Asks the server's GET /api/app-update for the latest release and compares it with the installed
 * build.
 */
class AppUpdateChecker(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
) {
    /**
     * An absolute http(s) pathOrUrl is returned as it is; anything else is joined to the host,
     * which may carry a scheme and port ("10.0.2.2:8890" becomes "http://10.0.2.2:8890").
     */
    fun normalize(hostOrUrl: String, pathOrUrl: String): String {
        if (pathOrUrl.startsWith("http://", true) || pathOrUrl.startsWith("https://", true)) return pathOrUrl
        // Spaces and trailing slashes are dropped, so a host ending in "/" does not produce a
        // double slash.
        val host = hostOrUrl.trim().trimEnd('/')
        // A host without a scheme defaults to plain http.
        val base = if (host.startsWith("http://", true) || host.startsWith("https://", true)) host else "http://$host"
        return if (pathOrUrl.startsWith("/")) base + pathOrUrl else "$base/$pathOrUrl"
    }

    suspend fun check(host: String, context: Context): Result<AppUpdateInfo> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(normalize(host, "/api/app-update")).build()
            // use closes the response even when error() throws inside the block.
            val json = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")
                // The body is read whole; JSONObject throws on malformed JSON, which fails the
                // check.
                JSONObject(response.body?.string() ?: error("Empty response"))
            }
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P); older devices fall back to the int
            // versionCode.
            val installedCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
            // getLong and getString throw when a field is missing, while message and version_name
            // default to empty.
            val serverCode = json.getLong("version_code")
            // The comparison is strict: server 12 against installed 12 gives no update.
            AppUpdateInfo(
                latestApk = json.getString("latest_apk"),
                downloadUrl = json.getString("download_url"),
                isUpdateAvailable = serverCode > installedCode,
                message = json.optString("message", ""),
                serverVersionCode = serverCode,
                serverVersionName = json.optString("version_name", ""),
                installedVersionCode = installedCode,
                installedVersionName = pi.versionName ?: ""
            )
        }
    }
}
