/*
 * Shared test helpers and ServerRule, used by both test classes, followed by repository tests that
 * run against a MockWebServer. The helpers handle the Robolectric app, the pack cache directory,
 * the host preference, zip building and reading, and waits on started activities and on-screen
 * text. ServerRule sends each request through a route lambda, answers 404 when it returns null,
 * and stores the mock host before the test runs. The tests check URL normalisation, JSON key
 * fallbacks and curated fallback results, download caching and re-fetching, pack-name rejection,
 * and how the import intent is aimed.
 */
package com.galdario.minestudio

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.compose.ui.test.onAllNodesWithText
import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.api.AppUpdateChecker
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.repository.CatalogRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal val app get() = RuntimeEnvironment.getApplication()
internal val packsDir get() = File(app.cacheDir, "packs")
/**
 * commit writes synchronously, so the host is stored before the next step reads it.
 */
internal fun setHost(host: String) =
    app.getSharedPreferences("minestudio_prefs", 0).edit().putString("server_host", host).commit()
/**
 * Binds a free port and closes it at once, so connections to that address normally fail.
 */
internal fun closedHost() = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
internal fun body(s: String) = MockResponse().setBody(s)
internal fun body(b: ByteArray) = MockResponse().setBody(Buffer().write(b))
/**
 * Each entry holds a single byte; only entry names matter to the tests.
 */
internal fun zip(vararg entries: String): ByteArray = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { z -> entries.forEach { z.putNextEntry(ZipEntry(it)); z.write(1); z.closeEntry() } }
}.toByteArray()
internal fun zipNames(f: File) = ZipFile(f).use { z -> z.entries().toList().map { it.name } }
/**
 * Idles the main looper so a posted startActivity runs, then pops the next started activity, or
 * null if there was none.
 */
internal fun started(): Intent? =
    shadowOf(Looper.getMainLooper()).idle().let { shadowOf(app).nextStartedActivity }
/**
 * Polls the semantics tree for up to 10 seconds until the text appears; waitGone waits for it to
 * vanish.
 */
internal fun ComposeTestRule.waitText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
internal fun ComposeTestRule.waitGone(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Starts a server answering [routes] (404 otherwise) and points the app at it before launch. */
class ServerRule(val routes: ServerRule.(RecordedRequest) -> MockResponse?) : ExternalResource() {
    val server = MockWebServer()
    val base get() = "http://127.0.0.1:${server.port}"
    override fun before() {
        // A route returning null becomes a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = routes(request) ?: MockResponse().setResponseCode(404)
        }
        // The port exists only after start, so the host is stored afterwards, without a scheme,
        // like a user-entered host.
        server.start()
        // FileProvider caches its roots statically, but Robolectric gives each test a new cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        setHost("127.0.0.1:${server.port}")
    }
    override fun after() = server.shutdown()
}

@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    /**
     * Routes are matched on "path query"; a download has no query, so its key ends in the literal
     * "null". A request that differs in parameter order or encoding gets a 404.
     */
    @get:Rule val server = ServerRule { req ->
        val u = req.requestUrl!!
        when ("${u.encodedPath} ${u.encodedQuery}") {
            "/api/addons query=red+sword&category=vehicles&page=1" -> body(
                """{"addons":[{"id":"c1","title":"Camel","iconUrl":"/i/c1.png","downloadUrl":"https://cdn.test/c1.zip",
                "packType":"world","fileSize":"3 MB","gallery":["/g/1.png"]},
                {"id":"c2","icon_url":"/i/c2.png","iconUrl":"/x","screenshots":["/s/2.png"],"gallery":["/x"]}]}"""
            )
            "/api/skins/search query=ninja&page=1" -> body(
                """{"skins":[{"id":"s1","name":"N1","skinUrl":"http://t/1.png","previewUrl":"http://t/p.png","creator":"Bob"},
                {"id":"s2","name":"N2","texture_url":"http://t/2.png","skinUrl":"http://x"}]}"""
            )
            "/dl/p.mcpack null" -> body("PACKDATA")
            "/dl/w.mcworld null" -> body(zip("W/level.dat", "W/db/1"))
            "/dl/cut.mcpack null" -> body("PACKDATA").apply { if (cutOff) setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) }
            else -> null
        }
    }
    /**
     * Starts true so the first "cut" download disconnects partway through the body.
     */
    private var cutOff = true
    private val repo = CatalogRepository()
    /**
     * Counts every request the server received, including 404s, so it shows whether a cached file
     * was reused.
     */
    private val count get() = server.server.requestCount
    private fun item(id: String, url: String, type: BedrockPackType = BedrockPackType.PACK) =
        AddonItem(id, id, "", author = "a", version = "1.0", iconUrl = "", downloadUrl = url, packType = type)
    private fun install(item: AddonItem, force: Boolean = false) =
        runBlocking { repo.downloadAndInstallAddon(app, item, force) }

    @Test fun normalizeJoinsHostAndPath() {
        val n = AppUpdateChecker()
        assertEquals("https://cdn.test/a.png", n.normalize("h:1", "https://cdn.test/a.png"))
        assertEquals("http://10.0.2.2:8890/api/x", n.normalize(" 10.0.2.2:8890/ ", "/api/x"))
        assertEquals("https://h.test/api/x", n.normalize("https://h.test/", "/api/x"))
        assertEquals("http://h.test/packs/a.png", n.normalize("h.test", "packs/a.png"))
    }

    /**
     * The category comes from the request, and relative URLs get the base. For c2, icon_url wins
     * over iconUrl and screenshots over gallery. A 404 on page 2 gives an empty list, but on page
     * 1 it gives the curated list.
     */
    @Test fun fetchAddonsReadsFallbackKeysAndPagingEnds() = runBlocking {
        val b = server.base
        val (c1, c2) = repo.fetchAddons(b, AddonCategory.VEHICLES, " red sword ", 1)
        assertEquals(
            listOf("$b/i/c1.png", "https://cdn.test/c1.zip", "3 MB", BedrockPackType.WORLD, AddonCategory.VEHICLES, listOf("$b/g/1.png")),
            listOf(c1.iconUrl, c1.downloadUrl, c1.fileSize, c1.packType, c1.category, c1.screenshots)
        )
        assertEquals("$b/i/c2.png" to listOf("$b/s/2.png"), c2.iconUrl to c2.screenshots)
        assertTrue(repo.fetchAddons(b, AddonCategory.VEHICLES, "red sword", 2).isEmpty())
        assertEquals(listOf("marvel_dc"), repo.fetchAddons(b, AddonCategory.WEAPONS, "", 1).map { it.id })
    }

    /**
     * s2 has texture_url preferred over skinUrl and no creator, so the author defaults to
     * "Community"; a 404 search on page 1 returns the curated skin.
     */
    @Test fun fetchSkinsReadsFallbackKeysAndPagingEnds() = runBlocking {
        val (s1, s2) = repo.fetchSkins(server.base, "ninja", 1)
        assertEquals(listOf("http://t/1.png", "http://t/p.png", "Bob"), listOf(s1.textureUrl, s1.previewUrl, s1.author))
        assertEquals("http://t/2.png" to "Community", s2.textureUrl to s2.author)
        assertTrue(repo.fetchSkins(server.base, "ninja", 2).isEmpty())
        assertEquals(listOf("Rainbow Axolotl"), repo.fetchSkins(server.base, "axolotl", 1).map { it.name })
    }

    /**
     * Request counts trace the cache: first install 1, a repeat reuses the file (1), force
     * refetches (2), an emptied file refetches (3), a world without level.dat refetches (4) and is
     * normalised. An id of "../x" is rejected before any request and writes nothing outside the
     * packs directory.
     */
    @Test fun downloadReusesCacheAndRefetchesBrokenFiles() {
        val pack = item("p", "/dl/p.mcpack")
        val file = File(packsDir, "p_1.0.mcpack")
        assertTrue(install(pack).isSuccess)
        assertEquals("PACKDATA" to 1, file.readText() to count)
        install(pack)
        assertEquals(1, count)
        install(pack, force = true)
        assertEquals(2, count)
        file.writeBytes(ByteArray(0))
        install(pack)
        assertEquals("PACKDATA" to 3, file.readText() to count)

        val world = File(packsDir, "w_1.0.mcworld").apply { writeBytes(zip("readme.txt")) }
        assertTrue(install(item("w", "/dl/w.mcworld", BedrockPackType.WORLD)).isSuccess)
        assertEquals(4, count)
        assertEquals(listOf("level.dat", "db/1"), zipNames(world))

        val escape = install(item("../x", "/dl/p.mcpack"))
        assertTrue(escape.exceptionOrNull()!!.message!!.startsWith("Invalid pack file name"))
        assertFalse(File(app.cacheDir, "x_1.0.mcpack").exists())
        assertEquals(4, count)

        // A download cut off partway leaves no file, so the next install fetches it whole.
        val cut = item("cut", "/dl/cut.mcpack")
        assertTrue(install(cut).isFailure)
        cutOff = false
        assertTrue(install(cut).isSuccess)
        assertEquals("PACKDATA", File(packsDir, "cut_1.0.mcpack").readText())
    }

    /**
     * Without the target package installed, the intent is an untargeted VIEW of a content URI with
     * read permission. Once the package is installed, the intent names it. If only a chooser
     * resolves, the install still succeeds and the chooser wraps an untargeted VIEW.
     */
    @Test fun importIntentTargetsMinecraftOnlyWhenInstalled() {
        val pack = item("p", "/dl/p.mcpack")
        install(pack)
        val plain = started()!!
        assertEquals(Intent.ACTION_VIEW, plain.action)
        assertEquals("content" to "com.galdario.minestudio.fileprovider", plain.data!!.scheme to plain.data!!.authority)
        assertTrue(plain.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertNull(plain.`package`)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mojang.minecraftpe" })
        install(pack)
        assertEquals("com.mojang.minecraftpe", started()!!.`package`)

        // Minecraft's activity does not resolve: only a chooser handler exists.
        val chooser = ComponentName("android", "Chooser")
        shadowOf(app.packageManager).addActivityIfNotPresent(chooser)
        shadowOf(app.packageManager).addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Makes Robolectric fail startActivity for intents no activity resolves, which forces the
        // chooser path.
        shadowOf(app).checkActivities(true)
        assertTrue(install(pack).isSuccess)
        val chosen = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chosen.action)
        assertNull(chosen.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.`package`)
    }
}
