/*
 * Robolectric tests for the Settings tab cover editing and persisting the server host, the update
 * check, downloading and launching the update APK, AppUpdateInstaller's progress reports, and the
 * About version line. The ServerRule answers /api/app-update with a version record built from
 * serverCode and serves the fixed apk bytes at /files/ms.apk. Tests change serverCode or apkServed
 * between actions to move the screen through the update-available, up-to-date, failed and
 * download-error states. Both flags are volatile because the server thread reads them while the
 * test thread writes them.
 */
package com.galdario.minestudio

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.galdario.minestudio.data.api.AppUpdateInstaller
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTabTest {
    /**
     * 50,000 fixed bytes, each i * 7 wrapped into a byte, so a byte-exact comparison catches
     * truncation or reordering.
     */
    private val apk = ByteArray(50_000) { (it * 7).toByte() }
    /**
     * Any negative value makes the endpoint return HTTP 500. version_name comes from the code,
     * e.g. 13 gives 1.3.0 and 12 gives 1.2.0, the texts the tests wait for.
     */
    @Volatile private var serverCode = 13
    /**
     * When false, the APK path gets no response, which the update test expects to surface as HTTP
     * 404.
     */
    @Volatile private var apkServed = true
    // Every screen talks to this local server from the start.
    @get:Rule(order = 0) val srv = ServerRule { request ->
        when (request.path) {
            "/api/app-update" -> if (serverCode < 0) MockResponse().setResponseCode(500) else body(
                """{"version_code":$serverCode,"version_name":"1.${serverCode - 10}.0","latest_apk":"ms.apk","download_url":"files/ms.apk","message":"hi"}"""
            )
            "/files/ms.apk" -> if (apkServed) body(apk) else null
            else -> null
        }
    }
    /**
     * Read fresh on each access; mode 0 is MODE_PRIVATE, and server_host is the key the tests
     * check.
     */
    private val prefs get() = app.getSharedPreferences("minestudio_prefs", 0)
    /**
     * host:port with no scheme, the form the settings field takes.
     */
    private val host get() = "127.0.0.1:${srv.server.port}"

    /**
     * Order 1 launches the activity only after the server rule is running.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 10 s for at least one node whose text is exactly this string.
     */
    private fun waitText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    // The installer hops to Dispatchers.Main, a plain Handler the compose rule does not run.
    private fun waitMain(cond: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    private fun openSettings() = rule.onNodeWithText("Settings").performClick()

    @Test fun hostIsTypedAndSetPublicPersists() {
        openSettings()
        rule.onNodeWithText("Set Public").assertExists()
        // No frame runs while paused, so the public host is never checked over the network.
        rule.mainClock.autoAdvance = false
        // The host reaches the prefs on click, with no frame needed.
        rule.onNodeWithText("Set Public").performClick()
        assertEquals("minestudio.example", prefs.getString("server_host", null))
        rule.onNode(hasSetTextAction()).performTextReplacement("127.0.0.1:9")
        assertEquals("127.0.0.1:9", prefs.getString("server_host", null))
        // Resuming the clock lets the field recompose and show the typed host.
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("127.0.0.1:9").assertExists()
    }

    @Test fun checksOnOpenAndWithCheckNow() {
        openSettings()
        // Opening the tab starts the first check without any click.
        waitText("Update available: 1.3.0 (Build 13)")
        rule.onNodeWithText("Update").assertExists()
        serverCode = 12
        rule.onNodeWithText("Check Now").performClick()
        waitText("Up to date: 1.2.0 (Build 12)")
        // Server build 12 matches the app's own build, so the action offered becomes Reinstall.
        rule.onNodeWithText("Reinstall").assertExists()
        serverCode = -1
        rule.onNodeWithText("Check Now").performClick()
        // A server error is shown with its status code.
        waitText("Failed: HTTP 500")
        // A changed host re-runs the automatic check (the trailing slash is dropped).
        rule.onNode(hasSetTextAction()).performTextReplacement("$host/")
        // The automatic re-run words the same 500 as a retry hint, unlike the Failed line from
        // Check Now.
        waitText("Tap Check Now to retry (HTTP 500)")
    }

    @Test fun updateDownloadsApkAndStartsInstaller() {
        openSettings()
        val started = shadowOf(rule.activity)
        waitText("Update available: 1.3.0 (Build 13)")
        // The first attempt, with the APK withheld, must show a toast with the 404 and start no
        // activity.
        apkServed = false
        rule.onNodeWithText("Update").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error: Download failed with HTTP 404", ShadowToast.getTextOfLatestToast())
        assertNull(started.peekNextStartedActivity())

        apkServed = true
        rule.onNodeWithText("Update").performClick()
        // The install intent is started from Dispatchers.Main, so waitMain drains the looper while
        // it polls.
        waitMain { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        // The download must land byte-exact under cache/updates as ms.apk.
        assertArrayEquals(apk, File(app.cacheDir, "updates/ms.apk").readBytes())
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data!!.scheme)
        // The data URI must be a content URI from the app's FileProvider authority, with read
        // permission granted so the installer can open the file.
        assertEquals("com.galdario.minestudio.fileprovider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun installerProgressRisesToOne() {
        val seen = mutableListOf<Float>()
        // Calls the installer directly on Dispatchers.IO, off the test thread, and records every
        // progress value it reports.
        val job = CoroutineScope(Dispatchers.IO).async {
            AppUpdateInstaller().downloadAndInstall(app, srv.server.url("/files/ms.apk").toString(), "p.apk") { seen += it }
        }
        // waitMain drains the main looper, so any step the installer posts to Main can finish.
        waitMain { job.isCompleted }
        assertTrue(runBlocking { job.await() }.isSuccess)
        // More than two reports, never decreasing, and the last is exactly 1.
        assertTrue(seen.size > 2)
        assertEquals(seen.sorted(), seen)
        assertEquals(1f, seen.last())
    }

    @Test fun aboutShowsManifestVersion() {
        openSettings()
        // The version text must match Build 12, the build the update tests treat as current.
        rule.onNodeWithText("App Version: 1.2.0 (Build 12)").assertExists()
    }
}
