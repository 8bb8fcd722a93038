/*
 * Tests the unzip application's launch, SflatActivity's consent dialog, the remote Switch, the
 * AbstractSplashActivity subclasses declared here, LibConfig's config lines and log gating, and
 * LollipopFixedWebView, all under Robolectric. The four splash classes differ only in their
 * constructor arguments, so each test picks a flow by the class it builds. The top-level helpers
 * content, lastAdvert and assertJumped are shared with AdTest. assertJumped checks that a splash
 * finished and started MainUiActivity. Switch and ad answers come from the host that serve()
 * writes into the config, and waiting is driven by idle and waitFor.
 */
package net.sky.doc.unzip

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.quamevo.browser.LollipopFixedWebView
import com.quamevo.libs.ILibs
import com.quamevo.libs.LibConfig
import com.quamevo.libs.sdk.AbstractSplashActivity
import com.quamevo.libs.sdk.GdtSplashAdAction
import com.quamevo.libs.sdk.GdtSplashListener
import com.quamevo.libs.sdk.ToutiaoSplashListener
import com.zalvivel.Switch
import com.zalvivel.sn.unzip.activity.MainUiActivity
import com.zalvivel.unrar.adapter.SflatActivity
import com.zalvivel.unzip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * The tests bear out how these behave. A blank id with the first flag true jumps as soon as the
 * looper drains. An id with every flag false jumps once its 5000 ms have passed. The GDT and TT
 * variants show an advert.
 */
class BlankMobrainSplash : AbstractSplashActivity("", MainUiActivity::class.java, true, false, false, 5000, 1000)
class NoLoaderSplash : AbstractSplashActivity("887522151", MainUiActivity::class.java, false, false, false, 5000, 1000)
class GdtSplash : AbstractSplashActivity("4010045", MainUiActivity::class.java, false, true, false, 5000, 1000)
class TtSplash : AbstractSplashActivity("9450045", MainUiActivity::class.java, false, false, true, 5000, 1000)

/**
 * The activity's android.R.id.content frame, where both setContentView and the full-screen stub
 * adverts put their views.
 */
fun content(activity: Activity) = activity.findViewById<View>(android.R.id.content) as ViewGroup

/** The view added last to the activity's content: a splash or full-screen advert. */
fun lastAdvert(activity: Activity): View = content(activity).let { it.getChildAt(it.childCount - 1) }

/**
 * getNextStartedActivity takes the intent off Robolectric's queue, so a second call on the same
 * activity would find nothing.
 */
fun assertJumped(activity: Activity) {
    assertTrue(activity.isFinishing)
    assertEquals(MainUiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The application is the app's unzip class. Tests call its onCreate again to replay a launch.
     */
    private val app = RuntimeEnvironment.getApplication() as unzip

    /** The launch of an app whose user agreed before. */
    private fun relaunchAgreed() {
        // Marks consent in the permission_lib preferences, then reruns onCreate so the launch sees
        // a user who has agreed.
        app.getSharedPreferences("permission_lib", 0).edit().putBoolean("permission_agree", true).commit()
        app.onCreate()
    }

    /**
     * Clicks a button of the latest dialog, here the consent dialog, then drains the looper so
     * whatever the click posted has run.
     */
    private fun protocolButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    @Test
    fun launchSetsUpGroMoreOnlyOnceAgreed() {
        ILibs.setDebugEnabled(false)
        // GMMediationAdSdk is a process-wide object that may still hold an earlier test's config,
        // so it is cleared before checking that a launch without consent leaves it null.
        GMMediationAdSdk.config = null
        app.onCreate()
        assertFalse(ILibs.isDebugEnabled())
        assertNull(GMMediationAdSdk.config)
        relaunchAgreed()
        assertTrue(ILibs.isDebugEnabled())
        assertEquals("5011640", GMMediationAdSdk.config?.appId)
    }

    @Test
    fun agreeingStoresTheFlagAndShowsTheSplashAdvertOfTheSwitch() {
        serve()
        ILibs.setDebugEnabled(false)
        // Agreeing is expected to store consent, enable debug, initialise GroMore and then add the
        // splash advert as the content's second child.
        val activity = buildActivity(SflatActivity::class.java).setup().get()
        protocolButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SflatActivity.isPermission(activity))
        assertTrue(ILibs.isDebugEnabled())
        assertEquals("5011640", GMMediationAdSdk.config?.appId)
        waitFor { content(activity).childCount == 2 }
        assertTrue(SflatActivity.switchAD)
        // After 6000 ms the activity is still open, so this splash waits for the click rather than
        // timing out. The click then jumps.
        idle(6000)
        assertFalse(activity.isFinishing)
        lastAdvert(activity).performClick()
        assertJumped(activity)
    }

    @Test
    fun decliningClosesTheScreen() {
        // Declining is expected to finish the screen without storing consent.
        val activity = buildActivity(SflatActivity::class.java).setup().get()
        protocolButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        assertFalse(SflatActivity.isPermission(activity))
    }

    @Test
    fun switchIsOnOnlyForAMatchingRowWithSwOne() {
        // libs() after each serve makes a new Libs read the new hosts. Only the combination of
        // this package, 3 and "oppo" is expected to be on; changing either value turns it off.
        serve()
        libs()
        assertTrue(Switch("net.sky.doc.unzip", 3, "oppo").requestSwitch())
        assertFalse(Switch("net.sky.doc.unzip", 3, "vivo").requestSwitch())
        assertFalse(Switch("net.sky.doc.unzip", 4, "oppo").requestSwitch())
        // SDK_INT is forced to 18 to check that the answer holds on an old release. finally resets
        // it to 35 so later tests keep that level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 18)
        try {
            assertTrue(Switch("net.sky.doc.unzip", 3, "oppo").requestSwitch())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // With a host that nothing listens on, the switch is off.
        serve(downHost)
        libs()
        assertFalse(Switch("net.sky.doc.unzip", 3, "oppo").requestSwitch())
    }

    @Test
    fun switchOffGoesStraightToTheMainScreen() {
        // An unreachable switch host plus stored consent means SflatActivity is expected to skip
        // the advert, leave switchAD false and jump.
        serve(downHost)
        relaunchAgreed()
        val activity = buildActivity(SflatActivity::class.java).setup().get()
        waitFor { activity.isFinishing }
        assertFalse(SflatActivity.switchAD)
        assertJumped(activity)
    }

    @Test
    fun splashWithoutAnAdvertJumpsOnNoAdOrAtTheCountdownsEnd() {
        // BlankMobrainSplash jumps as soon as the looper drains. NoLoaderSplash is still open at
        // 4000 ms and has jumped by 5000 ms, its countdown argument.
        val blank = buildActivity(BlankMobrainSplash::class.java).setup().get()
        idle()
        assertJumped(blank)
        val none = buildActivity(NoLoaderSplash::class.java).setup().get()
        idle(4000)
        assertFalse(none.isFinishing)
        idle(1000)
        assertJumped(none)
    }

    @Test
    fun gdtAndToutiaoSplashAdvertsShowAndJumpWhenDone() {
        // The GDT splash jumps on an immediate click. The TT splash is still open after 6000 ms
        // and jumps only when its advert is clicked.
        val gdt = buildActivity(GdtSplash::class.java).setup().get()
        idle()
        lastAdvert(gdt).performClick()
        assertJumped(gdt)
        val tt = buildActivity(TtSplash::class.java).setup().get()
        idle(6000)
        assertFalse(tt.isFinishing)
        lastAdvert(tt).performClick()
        assertJumped(tt)
    }

    @Test
    fun expiredOrNullSplashAdvertsAreNotShown() {
        // A GDT load with expire time 0 and a null TT ad are both expected to add nothing, so the
        // splash falls back to its 5000 ms jump.
        val activity = buildActivity(NoLoaderSplash::class.java).setup().get()
        GdtSplashListener(activity).onADLoaded(0)
        ToutiaoSplashListener(activity).onSplashAdLoad(null)
        assertEquals(0, content(activity).childCount)
        assertFalse(activity.isFinishing)
        idle(5000)
        assertJumped(activity)
        val late = buildActivity(NoLoaderSplash::class.java).setup().get()
        // Returning from a GDT advert action built with 0 is expected to jump at once.
        late.performAdvertReturns(GdtSplashAdAction(late, GdtSplashListener(late), 0))
        assertJumped(late)
    }

    @Test
    fun returningFromAClickedAdvertJumps() {
        // Marks the advert as clicked. pause followed by resume then replays the return from it,
        // which is expected to jump.
        val controller = buildActivity(NoLoaderSplash::class.java).setup()
        controller.get().setSplashAdvertClick(true)
        controller.pause().resume()
        assertJumped(controller.get())
    }

    @Test
    fun configLinesAndLogGating() {
        // The value ends at a second '='. A line with no '=', an empty key or a blank value each
        // read as null. The last of duplicate keys wins, so CFG_DUP is "2".
        configure("CFG_A=b=c", "CFG_NOEQ", "=CFG_V", "CFG_BLANK= ", "CFG_DUP=1", "CFG_DUP=2", "LOGOUT=false")
        libs()
        assertEquals("b", LibConfig.getConfigValue("CFG_A"))
        assertNull(LibConfig.getConfigValue("CFG_NOEQ"))
        assertNull(LibConfig.getConfigValue(""))
        assertNull(LibConfig.getConfigValue("CFG_BLANK"))
        assertEquals("2", LibConfig.getConfigValue("CFG_DUP"))
        // With debug off and LOGOUT=false, nothing is logged under _LIB_. setDebug(true) lets
        // logDebug through. With LOGOUT=True, logError goes through even after debug is turned off
        // again.
        ILibs.setDebugEnabled(false)
        ShadowLog.clear()
        LibConfig.logError("hidden")
        assertTrue(ShadowLog.getLogsForTag("_LIB_").isEmpty())
        libs().setDebug(true)
        LibConfig.logDebug("debug mode")
        ILibs.setDebugEnabled(false)
        configure("LOGOUT=True")
        libs()
        LibConfig.logError("logout")
        assertEquals(listOf("debug mode", "logout"), ShadowLog.getLogsForTag("_LIB_").map { it.msg })
        // Without permission to read storage, loadConfig is expected to return null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertNull(LibConfig.loadConfig(app))
    }

    @Test
    fun lollipopFixedWebViewIsMadeInCodeAndFromALayout() {
        val activity = buildActivity(Activity::class.java).setup().get()
        // Built both in code and through LayoutInflater.createView with an empty attribute set.
        assertNotNull(LollipopFixedWebView(activity).settings)
        val attrs = Robolectric.buildAttributeSet().build()
        val inflated = LayoutInflater.from(activity).createView(activity, LollipopFixedWebView::class.java.name, null, attrs)
        assertTrue(inflated is WebView)
    }
}
