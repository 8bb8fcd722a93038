/*
 * Declares the contract for a helper library covering weather fetching, ad position keys, limit
 * syncing, app installs, an app store, ad SDK initialisation and many kinds of ad loading. Most
 * asynchronous operations return a coroutine Job so callers can cancel them, and report through a
 * success callback plus an optional fail callback. Some older overloads instead use a single
 * callback that takes a success flag, a nullable result and a nullable Exception. The companion
 * object holds position constants and a debug flag shared by the whole process, and LibConfig's
 * logging reads that flag.
 */
package com.quamevo.libs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.quamevo.libs.api.entities.ips.IpAdConf
import com.quamevo.libs.api.entities.ips.IpApk
import com.quamevo.libs.api.entities.ips.IpUpgrade
import com.quamevo.libs.api.entities.key.AdKey
import com.quamevo.libs.api.entities.news.NewsChannel
import com.quamevo.libs.api.entities.news.NewsItem
import com.quamevo.libs.api.entities.ytcm.YiTiCMWeather
import com.quamevo.libs.sdk.SdkPar
import kotlinx.coroutines.Job
import org.json.JSONException

interface ILibs {
    /**
     * Picks the ad SDK a call targets; it is the key type of the deprecated initSdks map and a
     * parameter of fetchTemplateView.
     */
    enum class SdkType {
        TT, GDT
    }

    /**
     * Outcome value handed to the success callback of loadSplashAdvert.
     */
    enum class SdkSplashResult {
        SHOWN, SKIP, OVER, CLICK
    }

    /**
     * Declared to throw JSONException, so Java callers must handle it and Kotlin callers should
     * expect a parse failure to surface as that exception.
     */
    @Throws(JSONException::class)
    fun fetchYiTiCMWeather(): YiTiCMWeather
    fun getPosKey(posId: String): AdKey
    /**
     * Every identifier defaults to an empty string, so callers may pass only what they have;
     * finished is optional.
     */
    fun doSyncLimitsWithParam(oaid: String = "", imei: String = "", product: String = "", finished: (() -> Unit)? = null)
    fun doSyncLimits()
    fun isLimitsAllow(pid: String, sid: String): Boolean
    fun doSyncPosKeys( product:String )
    /**
     * The default body writes the companion's flag, so the setting is shared by every ILibs
     * implementation rather than held per instance.
     */
    fun setDebug(isDebug:Boolean) {
        setDebugEnabled(isDebug)
    }

    fun spirit()
    fun install(source: String, name: String? = null, allowHuman: Boolean = false)
    fun launchAliStore()
    fun dlApkFromAliStore(aliUri: String)
    fun unloadAliStore()
    /**
     * Superseded by the vararg SdkPar overload below.
     */
    @Deprecated(message = "This function was deprecated because of more redundant parameters")
    fun initSdks(appIds: Map<SdkType, String>, appName: String)
    fun initSdks( vararg pars: SdkPar)
    /**
     * The fail callback is nullable and defaults to null, so failures are silently dropped unless
     * one is given.
     */
    fun fetchIpAdConf( position: String, success: (IpAdConf) -> Unit, fail: ((Throwable) -> Unit)? = null): Job
    @Deprecated(message = "This function was deprecated because of more redundant parameters")
    fun fetchIpAdConf( position: String, callback: (Boolean, IpAdConf?, Exception?) -> Unit): Job
    fun fetchIpApks( position: String, apps: Array<String>, success: (Array<IpApk>) -> Unit, fail: ((Throwable) -> Unit)? = null): Job
    fun fetchIpUpgrade( callback: (Boolean, IpUpgrade?, Exception?) -> Unit): Job
    fun fetchNewsChannels(
        success: (Array<NewsChannel>) -> Unit,
        fail: ((Throwable) -> Unit)? = null
    ): Job

    fun fetchNewsItems(
        activity: Activity? = null,
        channel: NewsChannel? = null,
        success: (Array<NewsItem>) -> Unit,
        fail: ((Throwable) -> Unit)? = null
    ): Job

    fun fetchTemplateView(
        activity: Activity,
        key: String,
        type: SdkType,
        click: () -> Unit,
        callback: (Boolean, View?, Exception?) -> Unit
    )

    fun loadSplashAdvert(position: String, container: ViewGroup, success: (SdkSplashResult) -> Unit, fail: ((Throwable) -> Unit)? = null): Job
    /**
     * isKey defaults to true here, whereas the native big-image and left-image loaders below
     * default it to false.
     */
    fun loadTemplateAdvert(
        container: ViewGroup, position: String, isKey: Boolean = true,
        success: ((View) -> Unit)? = null,
        fail: ((Throwable) -> Unit)? = null,
        click: (() -> Unit)? = null,
        show: (() -> Unit)? = null,
        dislike: (() -> Unit)? = null
    ): Job

    fun loadKsTemplateAdvert(
        container: ViewGroup, position: String,
        success: ((View) -> Unit)? = null,
        fail: ((Throwable) -> Unit)? = null,
        click: (() -> Unit)? = null,
        show: (() -> Unit)? = null,
        dislike: (() -> Unit)? = null
    ): Job
    /**
     * Unlike the other template loaders, the show callback receives pid, url and gdt values.
     */
    fun  loadMobrainTemplateAdvert(
        container: ViewGroup, position: String,
        success: ((View) -> Unit)? = null,
        fail: ((Throwable) -> Unit)? = null,
        click: (() -> Unit)? = null,
        show: ((pid:Int, url:String, gdt:String) -> Unit)? = null,
        dislike: (() -> Unit)? = null
    ): Job
    fun loadNativeBigImgAdvert(
        container: ViewGroup, position: String, isKey: Boolean = false,
        success: ((View) -> Unit)? = null,
        fail: ((Throwable) -> Unit)? = null,
        click: (() -> Unit)? = null,
        show: (() -> Unit)? = null
    ): Job
    fun loadNativeLeftImgAdvert(
        container: ViewGroup, position: String, isKey: Boolean = false,
        success: ((View) -> Unit)? = null,
        fail: ((Throwable) -> Unit)? = null,
        click: (() -> Unit)? = null,
        show: (() -> Unit)? = null
    ): Job
    fun preloadInspireVideo( activity: Activity, position: String, isKey: Boolean, success: (() -> Unit)? = null, fail: ((Throwable) -> Unit)? = null): Job
    /**
     * Same as the overload above, but the caller supplies the IpAdConf.Sdk configuration directly.
     */
    fun preloadInspireVideo( activity: Activity, position: String, isKey: Boolean, conf: IpAdConf.Sdk, success: (() -> Unit)? = null, fail: ((Throwable) -> Unit)? = null): Job
    /**
     * Returns a Boolean rather than a Job; close reports whether the video was shown and whether
     * it was completed.
     */
    fun launchInspireVideo(activity:Activity, position:String, isKey:Boolean, shouldExitSource:Boolean = false, needOpenCash:Boolean = true, close:((showed:Boolean, complete:Boolean)->Unit)? = null):Boolean

    fun preloadMobrainInspireVideo( activity: Activity, position: String,  success: (() -> Unit)? = null, fail: ((Throwable) -> Unit)? = null): Job
    fun launchMobrainInspireVideo(activity:Activity, position:String, shouldExitSource:Boolean = false, needOpenCash:Boolean = true,  show:((pid:Int, url:String, gdt:String) -> Unit)? = null,close:((showed:Boolean, complete:Boolean)->Unit)? = null):Boolean
    fun preloadKsInspireVideo( activity: Activity, position: String,  success: (() -> Unit)? = null, fail: ((Throwable) -> Unit)? = null): Job
    fun launchKsInspireVideo(activity:Activity, position:String, shouldExitSource:Boolean = false, needOpenCash:Boolean = true, close:((showed:Boolean, complete:Boolean)->Unit)? = null):Boolean

    fun launchFullscreenVideo( host: Activity, position: String,
                               show: (() -> Unit)? = null,
                               close: ((completed: Boolean) -> Unit)? = null,
                               fail: ((Throwable) -> Unit)? = null): Job
    /**
     * Holds position ID constants and the process-wide debug switch behind setDebug.
     */
    companion object{
        const val POS00045 = "POS00045"
        const val POS00046 = "POS00046"
        const val POS00047 = "POS00047"

        /**
         * Starts false, so LibConfig logs stay off until setDebug(true) is called or the LOGOUT
         * config entry is set.
         */
        private var debugEnabled = false

        fun setDebugEnabled(debug: Boolean) {
            debugEnabled = debug
        }

        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }
    }
}
