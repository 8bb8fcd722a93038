/*
 * Checks the data services of Libs against the stub server: apps for a position, upgrade checks,
 * package installation, news, weather, the unsupported store calls and how failures are delivered.
 * The asynchronous fetches call back on the main looper, so each test collects results in locals
 * and polls them with waitFor, which runs that looper. fetchYiTiCMWeather returns its result
 * directly, so a malformed answer throws at the call instead of reaching a callback.
 */
package net.sky.doc.unzip

import android.os.Looper
import com.quamevo.libs.api.UnusableResponseException
import com.quamevo.libs.api.entities.ips.IpApk
import com.quamevo.libs.api.entities.ips.IpUpgrade
import com.quamevo.libs.api.entities.news.NewsChannel
import com.quamevo.libs.api.entities.news.NewsItem
import com.quamevo.libs.api.entities.ytcm.YiTiCMWeather
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun apksAreThePositionsLessTheGivenApps() {
        serve()
        var apks: Array<IpApk>? = null
        // The position's apps minus the ones passed in: excluding net.sky.doc.reader leaves only
        // net.sky.doc.scanner.
        libs().fetchIpApks("POS00045", arrayOf("net.sky.doc.reader"), { apks = it })
        waitFor { apks != null }
        assertEquals(listOf("net.sky.doc.scanner"), apks!!.map { it.pkg })
    }

    @Test
    fun upgradeIsTheNewerVersionOrNull() {
        serve()
        val upgrades = mutableListOf<IpUpgrade?>()
        libs().fetchIpUpgrade { ok, upgrade, _ -> if (ok) upgrades += upgrade }
        waitFor { upgrades.size == 1 }
        // Raising the installed versionCode to 4 is expected to turn the answer from an upgrade to
        // version 4 into null. Both calls still succeed.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 4
        libs().fetchIpUpgrade { ok, upgrade, _ -> if (ok) upgrades += upgrade }
        waitFor { upgrades.size == 2 }
        assertEquals(listOf(4, null), upgrades.map { it?.versionCode })
    }

    @Test
    fun installCommitsTheApkInASessionWithItsLabel() {
        // Any 64-byte file is enough to open a session, which should carry the label Reader.
        val apk = File.createTempFile("reader", ".apk").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        libs().install(apk.path, "Reader", true)
        val installer = app.packageManager.packageInstaller
        val session = installer.allSessions.single()
        assertEquals("Reader", session.appLabel)
        // Robolectric's installer shadow reports the session as successful. After the looper runs,
        // the app is expected to have broadcast INSTALL_RESULT for its package.
        shadowOf(installer).setSessionSucceeds(session.sessionId)
        idle()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "net.sky.doc.unzip.INSTALL_RESULT" })
    }

    @Test
    fun newsItemsOfAChannelOrOfTheFirst() {
        serve()
        var channels: Array<NewsChannel>? = null
        libs().fetchNewsChannels({ channels = it })
        waitFor { channels != null }
        // The channels are tech and then sport. channels[1] gives the sport item, "Match report",
        // and no channel gives the first channel's item, "New archive format".
        assertEquals(listOf("tech", "sport"), channels!!.map { it.id })
        val titles = mutableListOf<String>()
        libs().fetchNewsItems(channel = channels[1], success = { titles += it.map(NewsItem::title) })
        waitFor { titles.size == 1 }
        libs().fetchNewsItems(success = { titles += it.map(NewsItem::title) })
        waitFor { titles.size == 2 }
        assertEquals(listOf("Match report", "New archive format"), titles)
    }

    @Test
    fun weatherOrAJsonExceptionForAMalformedAnswer() {
        serve()
        assertEquals(YiTiCMWeather("Hangzhou", "Sunny", "21"), libs().fetchYiTiCMWeather())
        // Port 0 lets the system pick a free port, which is read back through address.port for
        // API_HOST.
        val malformed = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        malformed.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html>".toByteArray()) } }
        malformed.start()
        configure("API_HOST=http://127.0.0.1:${malformed.address.port}")
        assertThrows(JSONException::class.java) { libs().fetchYiTiCMWeather() }
        malformed.stop(0)
    }

    @Test
    fun storeCallsAreUnsupported() {
        // Each store call is expected to throw UnsupportedOperationException.
        listOf({ libs().spirit() }, { libs().launchAliStore() }, { libs().dlApkFromAliStore("ali://x") }, { libs().unloadAliStore() })
            .forEach { call -> assertThrows(UnsupportedOperationException::class.java) { call() } }
    }

    @Test
    fun failuresReachFailOnTheMainThread() {
        val failures = mutableListOf<Throwable>()
        val onMain = mutableListOf<Boolean>()
        // An unreachable host gives IOException, and an unserved path on the stub server gives
        // UnusableResponseException. Both must reach fail on the main looper.
        serve(downHost)
        libs().fetchNewsChannels({}, { failures += it; onMain += Looper.myLooper() == Looper.getMainLooper() })
        waitFor { failures.size == 1 }
        serve("$stubHost/missing")
        libs().fetchIpUpgrade { _, _, e -> failures += e!!; onMain += Looper.myLooper() == Looper.getMainLooper() }
        waitFor { failures.size == 2 }
        assertTrue(failures[0] is IOException)
        assertTrue(failures[1] is UnusableResponseException)
        assertEquals(listOf(true, true), onMain)
    }
}
