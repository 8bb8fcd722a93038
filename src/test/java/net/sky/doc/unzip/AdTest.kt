/*
 * Drives the ad calls of Libs under Robolectric against the stub server and the ad SDK classes
 * under stubs, one family of scenarios per test. Before every test, host() points Libs at the stub
 * server and drops the cached instance, then builds a fresh activity whose content is an empty
 * FrameLayout. Ad answers arrive asynchronously, so callbacks write into the view and failure
 * fields. The tests read those fields through rendered() and failed(), which run the main looper
 * until the field is set and then clear it, so the next load in the same test waits for its own
 * answer. Countdowns and video lengths are advanced with idle(millis) instead of real waiting.
 */
package net.sky.doc.unzip

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.managers.GDTADManager
import com.quamevo.libs.ILibs
import com.quamevo.libs.ILibs.Companion.POS00045
import com.quamevo.libs.ILibs.Companion.POS00046
import com.quamevo.libs.ILibs.Companion.POS00047
import com.quamevo.libs.ILibs.SdkSplashResult.CLICK
import com.quamevo.libs.ILibs.SdkSplashResult.OVER
import com.quamevo.libs.ILibs.SdkSplashResult.SHOWN
import com.quamevo.libs.ILibs.SdkSplashResult.SKIP
import com.quamevo.libs.ILibs.SdkType.GDT
import com.quamevo.libs.ILibs.SdkType.TT
import com.quamevo.libs.api.AdLoadException
import com.quamevo.libs.api.entities.ips.IpAdConf
import com.quamevo.libs.api.entities.key.AdKey
import com.quamevo.libs.sdk.AdvertLaunchException
import com.quamevo.libs.sdk.SdkMobrainAdPar
import com.quamevo.libs.sdk.tencent.TencentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    /**
     * Set by success and fail callbacks and emptied by rendered() and failed(), so a stale answer
     * from an earlier load is never read twice.
     */
    private var view: View? = null
    private var failure: Throwable? = null

    /**
     * serve() must come first: it rewrites the config file and clears the cached Libs, so the
     * first libs() of the test builds an instance that reads the stub host.
     */
    @Before
    fun host() {
        serve()
        activity = buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    /**
     * Waits up to ten seconds, and waitFor throws "timed out" after that. The !! cannot fail,
     * because waitFor returns only once view is non-null.
     */
    private fun rendered(): View {
        waitFor { view != null }
        return view!!.also { view = null }
    }

    /**
     * Same pattern as rendered(), for the fail callbacks.
     */
    private fun failed(): Throwable {
        waitFor { failure != null }
        return failure!!.also { failure = null }
    }

    /**
     * Keys come from the server asynchronously, so this polls getPosKey until it stops throwing.
     * Before the sync, getPosKey(POS00045) throws AdLoadException, as remoteAdConfigKeysAndLimits
     * checks.
     */
    private fun syncKeys() {
        libs().doSyncPosKeys("net.sky.doc.unzip")
        waitFor { runCatching { libs().getPosKey(POS00045) }.isSuccess }
    }

    @Suppress("DEPRECATION")
    @Test
    fun initSdksSetsUpEachSdk() {
        // The GroMore parameters are expected to land in GMMediationAdSdk.config. The map overload
        // initialises TT and GDT, each with its own app id.
        libs().initSdks(SdkMobrainAdPar("5011640", "GroMore"))
        assertEquals("5011640", GMMediationAdSdk.config?.appId)
        libs().initSdks(mapOf(TT to "5200001", GDT to "1110001"), "unzip")
        assertEquals("5200001", TTAdSdk.config?.appId)
        assertEquals("1110001", GDTADManager.getInstance().appId)
    }

    @Test
    fun splashAdvertReportsWhatHappens() {
        val results = mutableListOf<ILibs.SdkSplashResult>()
        // The first splash is ended by clicking the container's first child, and is expected to
        // report SHOWN, CLICK, then SKIP.
        libs().loadSplashAdvert(POS00045, container, { results += it })
        waitFor { results.isNotEmpty() }
        container.getChildAt(0).performClick()
        assertEquals(listOf(SHOWN, CLICK, SKIP), results)
        results.clear()
        libs().loadSplashAdvert(POS00045, container, { results += it })
        waitFor { results.isNotEmpty() }
        // Left alone for 5000 ms of looper time, the second splash runs out on its own and reports
        // OVER instead of SKIP.
        idle(5000)
        assertEquals(listOf(SHOWN, OVER), results)
    }

    @Test
    fun splashWithoutAnAdvertReachesFail() {
        // POS00047 is expected to yield no advert and reach fail with AdLoadException. An empty id
        // given straight to TencentAdapter fails with AdvertLaunchException instead.
        libs().loadSplashAdvert(POS00047, container, {}, { failure = it })
        assertTrue(failed() is AdLoadException)
        TencentAdapter().showSplashAd(activity, "", container, {}, { failure = it })
        assertTrue(failed() is AdvertLaunchException)
    }

    @Test
    fun templateViewsRenderForEachSdk() {
        var clicks = 0
        // Every SdkType gets the same id. If the rendered view is a ViewGroup, its first child
        // takes the click; otherwise the view itself does.
        for (type in ILibs.SdkType.values()) {
            libs().fetchTemplateView(activity, "9450045", type, { clicks++ }) { ok, v, _ -> if (ok) view = v }
            rendered().let { (it as? ViewGroup)?.getChildAt(0) ?: it }.performClick()
        }
        // Exactly two click callbacks are expected over the loop, one for each rendered template.
        assertEquals(2, clicks)
        // An empty id for TT is expected to pass an AdLoadException as the third callback
        // argument.
        libs().fetchTemplateView(activity, "", TT, {}) { _, _, e -> failure = e }
        assertTrue(failed() is AdLoadException)
    }

    @Test
    fun templateAdvertResolvesItsPositionIntoTheContainer() {
        var shown = 0
        // Without the flag, POS00046 is expected to render a view that is not GDT's
        // NativeExpressADView. The view becomes the container's child and calls show once.
        libs().loadTemplateAdvert(container, POS00046, false, success = { view = it }, show = { shown++ })
        val tt = rendered()
        assertFalse(tt is NativeExpressADView)
        assertSame(tt, container.getChildAt(0))
        assertEquals(1, shown)
        // A long click is the stub advert's dislike, after which the container is expected to be
        // GONE.
        tt.performLongClick()
        assertEquals(View.GONE, container.visibility)
        syncKeys()
        var disliked = false
        // After the key sync and with the flag true, POS00045 is expected to render a
        // NativeExpressADView whose first child carries the dislike long click.
        libs().loadTemplateAdvert(container, POS00045, true, success = { view = it }, dislike = { disliked = true })
        val gdt = rendered() as NativeExpressADView
        gdt.getChildAt(0).performLongClick()
        assertTrue(disliked)
        // POS00047 again reaches fail with AdLoadException.
        libs().loadTemplateAdvert(container, POS00047, true, fail = { failure = it })
        assertTrue(failed() is AdLoadException)
    }

    @Test
    fun mobrainAndKsTemplateAdvertsFillTheContainer() {
        var platform: Int? = null
        // GroMore adverts from the stub always report adNetworkPlatformId 1, which show passes on
        // as pid.
        libs().loadMobrainTemplateAdvert(container, "887522160", success = { view = it }, show = { pid, _, _ -> platform = pid })
        assertSame(rendered(), container.getChildAt(0))
        assertEquals(1, platform)
        var disliked = false
        // The KS template's long click is the dislike. The id "0" is expected to fail with
        // AdLoadException.
        libs().loadKsTemplateAdvert(container, "90010001", success = { view = it }, dislike = { disliked = true })
        rendered().performLongClick()
        assertTrue(disliked)
        libs().loadKsTemplateAdvert(container, "0", fail = { failure = it })
        assertTrue(failed() is AdLoadException)
    }

    @Test
    fun nativeImageAdvertsLayOutImageAndTitle() {
        var shown = 0
        var clicks = 0
        // The big-image layout is expected to be vertical, with an ImageView above a TextView
        // title. One click should give exactly one show and one click callback.
        libs().loadNativeBigImgAdvert(container, POS00045, success = { view = it }, click = { clicks++ }, show = { shown++ })
        val big = rendered() as LinearLayout
        assertEquals(LinearLayout.VERTICAL, big.orientation)
        assertTrue(big.getChildAt(0) is ImageView)
        assertEquals("广点通广告 4010045", (big.getChildAt(1) as TextView).text)
        big.performClick()
        assertEquals(1 to 1, shown to clicks)
        // The left-image variant lays the same parts out horizontally.
        libs().loadNativeLeftImgAdvert(container, POS00046, success = { view = it })
        assertEquals(LinearLayout.HORIZONTAL, (rendered() as LinearLayout).orientation)
        libs().loadNativeBigImgAdvert(container, POS00047, fail = { failure = it })
        assertTrue(failed() is AdLoadException)
    }

    @Test
    fun rewardVideosPlayOnlyOncePreloaded() {
        var loaded = 0
        var closed: Pair<Boolean, Boolean>? = null
        // Launching before any preload returns false. Once the preload's success has fired, the
        // same launch returns true.
        assertFalse(libs().launchInspireVideo(activity, POS00046, false))
        libs().preloadInspireVideo(activity, POS00046, false, success = { loaded++ })
        waitFor { loaded == 1 }
        assertTrue(libs().launchInspireVideo(activity, POS00046, false) { a, b -> closed = a to b })
        // 5000 ms of looper time lets the video finish before the click closes it, and close is
        // then expected to get (true, true).
        idle(5000)
        lastAdvert(activity).performClick()
        assertEquals(true to true, closed)
        // With an explicit IpAdConf.Sdk, even the unknown position "custom" preloads. POS99999
        // without one reaches fail.
        libs().preloadInspireVideo(activity, "custom", false, IpAdConf.Sdk(GDT, "4010099"), success = { loaded++ })
        waitFor { loaded == 2 }
        assertTrue(libs().launchInspireVideo(activity, "custom", false))
        libs().preloadInspireVideo(activity, "POS99999", false, fail = { failure = it })
        assertTrue(failed() is AdLoadException)

        // The GroMore and KS videos follow the same rule: false before the preload, true after.
        // The loaded counter reaches 3 and then 4.
        var platform: Int? = null
        assertFalse(libs().launchMobrainInspireVideo(activity, "887522170"))
        libs().preloadMobrainInspireVideo(activity, "887522170", success = { loaded++ })
        waitFor { loaded == 3 }
        assertTrue(libs().launchMobrainInspireVideo(activity, "887522170", show = { pid, _, _ -> platform = pid }))
        assertEquals(1, platform)

        assertFalse(libs().launchKsInspireVideo(activity, "90010002"))
        libs().preloadKsInspireVideo(activity, "90010002", success = { loaded++ })
        waitFor { loaded == 4 }
        // Launched with true and clicked at once, the KS video is expected to close with (false,
        // false) and finish the activity.
        assertTrue(libs().launchKsInspireVideo(activity, "90010002", true) { a, b -> closed = a to b })
        lastAdvert(activity).performClick()
        assertEquals(false to false, closed)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullscreenVideoClosesWithWhetherItCompleted() {
        val completed = mutableListOf<Boolean>()
        var shown = 0
        // wait is 0 and then 1. The first video is clicked at once and the second after 5000 ms,
        // so close is expected to report false and then true.
        repeat(2) { wait ->
            libs().launchFullscreenVideo(activity, POS00046, show = { shown++ }, close = { completed += it })
            waitFor { shown == wait + 1 }
            idle(wait * 5000L)
            lastAdvert(activity).performClick()
        }
        assertEquals(listOf(false, true), completed)
        // An empty id passed to TencentAdapter's interstitial is expected to fail with
        // AdvertLaunchException.
        TencentAdapter().loadInterstitialAd(activity, "", null, null) { failure = it }
        assertTrue(failed() is AdvertLaunchException)
    }

    @Test
    fun remoteAdConfigKeysAndLimits() {
        var conf: IpAdConf? = null
        // POS00045's remote config is expected to list GDT 4010045 before TT 9450045. The
        // deprecated overload, given an unknown position, succeeds with an empty sdks list instead
        // of failing.
        libs().fetchIpAdConf(POS00045, { conf = it })
        waitFor { conf != null }
        assertEquals(listOf(IpAdConf.Sdk(GDT, "4010045"), IpAdConf.Sdk(TT, "9450045")), conf!!.sdks)
        conf = null
        @Suppress("DEPRECATION")
        libs().fetchIpAdConf("POS99999") { ok, c, _ -> if (ok) conf = c }
        waitFor { conf != null }
        assertTrue(conf!!.sdks.isEmpty())

        // getPosKey throws until syncKeys has run, and afterwards resolves POS00045 to GDT
        // 4010045.
        assertThrows(AdLoadException::class.java) { libs().getPosKey(POS00045) }
        syncKeys()
        assertEquals(AdKey(GDT, "4010045"), libs().getPosKey(POS00045))

        var finished = false
        // Syncing the limits of another product leaves POS00046 allowed. The default sync is
        // expected, once it lands, to disallow POS00046 with id 9450046 while POS00045 with id
        // 4010045 stays allowed.
        libs().doSyncLimitsWithParam(product = "another.app") { finished = true }
        waitFor { finished }
        assertTrue(libs().isLimitsAllow(POS00046, "9450046"))
        libs().doSyncLimits()
        waitFor { !libs().isLimitsAllow(POS00046, "9450046") }
        assertTrue(libs().isLimitsAllow(POS00045, "4010045"))
    }
}
