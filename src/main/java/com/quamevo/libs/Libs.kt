/*
 * Implements ILibs as one shared instance over several ad SDKs and a JSON HTTP API. Most public
 * calls wrap their work in job, which launches on MainScope. Inside, fetch moves the blocking get
 * and its parse onto Dispatchers.IO and returns to the main thread, so callbacks run there. Advert
 * keys come from resolve, which reads either the posKeys table that doSyncPosKeys fills or a fresh
 * /ad/conf request, so isKey=true calls need a completed doSyncPosKeys first. Reward videos are
 * preloaded into adManager or ksRewardAds and later shown, looked up by position, by the matching
 * launch method.
 */
package com.quamevo.libs

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.quamevo.libs.api.AdLoadException
import com.quamevo.libs.api.UnusableResponseException
import com.quamevo.libs.api.entities.ips.IpAdConf
import com.quamevo.libs.api.entities.ips.IpApk
import com.quamevo.libs.api.entities.ips.IpUpgrade
import com.quamevo.libs.api.entities.key.AdKey
import com.quamevo.libs.api.entities.news.NewsChannel
import com.quamevo.libs.api.entities.news.NewsItem
import com.quamevo.libs.api.entities.ytcm.YiTiCMWeather
import com.quamevo.libs.sdk.AdvertLaunchException
import com.quamevo.libs.sdk.SdkMobrainAdPar
import com.quamevo.libs.sdk.SdkPar
import com.quamevo.libs.sdk.ad.AdManager
import com.quamevo.libs.sdk.tencent.TencentAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The library's one ILibs: the ad SDKs, the remote ad config and the app services. Network work
 * runs on Dispatchers.IO; results and failures arrive on the main thread.
 */
class Libs private constructor(private val context: Context) : ILibs {
    /**
     * MainScope runs on the main dispatcher with a SupervisorJob, so one failed job does not
     * cancel the others; nothing here ever cancels it, so jobs live as long as the instance.
     */
    private val scope = MainScope()
    private val tencent = TencentAdapter()
    private val adManager = AdManager()
    /**
     * Maps a position id to its key and is replaced as a whole by doSyncPosKeys on the main thread
     * after the fetch returns; it stays empty until then, so getPosKey throws for every position.
     */
    private var posKeys = mapOf<String, AdKey>()
    /**
     * Holds entries of the form "pid:sid" that isLimitsAllow rejects; until doSyncLimitsWithParam
     * succeeds it is empty and everything is allowed.
     */
    private var limits = setOf<String>()

    /** The key that the last reward video preload of each position resolved. */
    private val inspireKeys = mutableMapOf<String, String>()
    /**
     * Holds loaded Ks reward videos by position; launchKsInspireVideo removes the entry, so each
     * preload can be shown at most once.
     */
    private val ksRewardAds = mutableMapOf<String, KsRewardVideoAd>()

    /**
     * Read on every request, so a changed LibConfig value applies to the next call; the fixed host
     * is used only when the key is absent.
     */
    private val apiHost get() = LibConfig.getConfigValue("API_HOST") ?: "https://api.quamevo.example"

    /** GETs path with query from the API host. It blocks, so jobs run it on Dispatchers.IO. */
    private fun get(path: String, vararg query: Pair<String, Any>): String {
        // Only values are URL-encoded, not names; for example ("position" to "a b") becomes
        // "position=a+b", and with no query the URL ends in a bare "?".
        val params = query.joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value.toString(), "UTF-8")}" }
        val conn = URL("$apiHost$path?$params").openConnection() as HttpURLConnection
        try {
            // 5 s to connect and 25 s to read; a timeout raises an IOException, which job hands to
            // fail.
            conn.connectTimeout = 5000
            conn.readTimeout = 25000
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw UnusableResponseException("$path answered ${conn.responseCode}")
            }
            // The whole body is read as UTF-8 text before parsing.
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            conn.disconnect()
        }
    }

    /**
     * Both the request and parse run on IO; a JSONException from parse propagates to the caller
     * just like a network error.
     */
    private suspend fun <T> fetch(path: String, vararg query: Pair<String, Any>, parse: (String) -> T): T =
        withContext(Dispatchers.IO) { parse(get(path, *query)) }

    /**
     * Builds a list of length() items in index order; an element that is not an object makes
     * getJSONObject throw JSONException.
     */
    private fun <T> JSONArray.map(item: (JSONObject) -> T) = List(length()) { item(getJSONObject(it)) }

    /**
     * "type" must be exactly the name of an ILibs.SdkType constant, such as "GDT"; any other text
     * makes valueOf throw IllegalArgumentException, which fails the whole parse.
     */
    private fun adKey(json: JSONObject) = AdKey(ILibs.SdkType.valueOf(json.getString("type")), json.getString("key"))

    /** Runs block in the library's scope; whatever it throws goes to fail. */
    private fun job(fail: ((Throwable) -> Unit)?, block: suspend CoroutineScope.() -> Unit): Job = scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LibConfig.logError(e)
            fail?.invoke(e)
        }
    }

    /**
     * Each element of "sdks" is parsed as an AdKey and repacked as IpAdConf.Sdk in the server's
     * order, and resolve depends on that order.
     */
    private suspend fun conf(position: String) = fetch("/ad/conf", "position" to position) { body ->
        val json = JSONObject(body)
        IpAdConf(json.getString("position"), json.getJSONArray("sdks").map { adKey(it).let { key -> IpAdConf.Sdk(key.type, key.key) } })
    }

    /** The key of position: the synced table's when isKey, else the remote conf's first entry of types. */
    private suspend fun resolve(position: String, isKey: Boolean, vararg types: ILibs.SdkType): AdKey {
        // With isKey the synced key is the only candidate, and getPosKey throws if it is missing;
        // otherwise every call makes a network request.
        val keys = if (isKey) listOf(getPosKey(position)) else conf(position).sdks.map { AdKey(it.type, it.key) }
        // The first match in list order wins, not in types order: types (TT, GDT) with conf
        // [GDT:b, TT:a] gives GDT:b.
        return keys.firstOrNull { it.type in types } ?: throw AdLoadException("$position has no ${types.joinToString()} advert")
    }

    /**
     * Splash and express ads need the hosting activity; when findActivity gives null this throws
     * AdvertLaunchException inside the calling job.
     */
    private fun activityOf(container: ViewGroup) =
        AdManager.findActivity(container) ?: throw AdvertLaunchException("the advert container is in no activity")

    /**
     * Clears whatever the container showed before adding the view, so success always sees the view
     * already attached.
     */
    private fun ViewGroup.put(view: View, success: ((View) -> Unit)?) {
        removeAllViews()
        addView(view)
        success?.invoke(view)
    }

    /**
     * Turns the public callback, whose pid is an Int, into the (Int?, String, String) form that
     * AdManager calls, with a missing pid passed on as 0.
     */
    private fun platformShow(show: ((pid: Int, url: String, gdt: String) -> Unit)?): ((Int?, String, String) -> Unit)? =
        show?.let { { pid, url, gdt -> it(pid ?: 0, url, gdt) } }

    /**
     * Only SdkMobrainAdPar entries are acted on; other SdkPar subclasses are silently skipped.
     */
    override fun initSdks(vararg pars: SdkPar) {
        pars.filterIsInstance<SdkMobrainAdPar>().forEach {
            GMMediationAdSdk.initialize(context, GMAdConfig(it.appId, it.appName, ILibs.isDebugEnabled()))
        }
    }

    @Deprecated(message = "This function was deprecated because of more redundant parameters")
    override fun initSdks(appIds: Map<ILibs.SdkType, String>, appName: String) {
        // Each SDK is initialized only when its app id is in the map.
        appIds[ILibs.SdkType.TT]?.let { TTAdSdk.init(context, TTAdConfig(it, appName)) }
        appIds[ILibs.SdkType.GDT]?.let { tencent.initSdk(context as Application, it) }
    }

    /**
     * A request error, a non-200 status or bad JSON all go to fail.
     */
    override fun fetchIpAdConf(position: String, success: (IpAdConf) -> Unit, fail: ((Throwable) -> Unit)?) =
        job(fail) { success(conf(position)) }

    @Deprecated(message = "This function was deprecated because of more redundant parameters")
    override fun fetchIpAdConf(position: String, callback: (Boolean, IpAdConf?, Exception?) -> Unit) =
        fetchIpAdConf(position, { callback(true, it, null) }, { callback(false, null, it as? Exception) })

    /**
     * Failures are only logged, and posKeys keeps its previous table. The JSON object's keys are
     * positions: {"home":{"type":"TT","key":"k1"}} sets posKeys["home"] to AdKey(TT, "k1").
     */
    override fun doSyncPosKeys(product: String) {
        job(null) {
            posKeys = fetch("/ad/keys", "product" to product) { body ->
                JSONObject(body).let { json -> json.keys().asSequence().associateWith { adKey(json.getJSONObject(it)) } }
            }
        }
    }

    /**
     * Throws AdLoadException for a position that has not been synced; inside resolve, job turns
     * this into a call to fail.
     */
    override fun getPosKey(posId: String) = posKeys[posId] ?: throw AdLoadException("no key synced for $posId")

    override fun doSyncLimitsWithParam(oaid: String, imei: String, product: String, finished: (() -> Unit)?) {
        job(null) {
            // finished runs whether the sync worked or not, after limits is assigned on success;
            // failures are logged but never passed on.
            try {
                limits = fetch("/limits", "oaid" to oaid, "imei" to imei, "product" to product) { body ->
                    JSONObject(body).getJSONArray("limits").let { List(it.length(), it::getString).toSet() }
                }
            } finally {
                finished?.invoke()
            }
        }
    }

    /** Syncs the limits of this app. */
    override fun doSyncLimits() = doSyncLimitsWithParam(product = context.packageName)

    /**
     * Example: pid "p1" with sid "s2" is denied only when the synced list holds "p1:s2".
     */
    override fun isLimitsAllow(pid: String, sid: String) = "$pid:$sid" !in limits

    override fun fetchIpApks(position: String, apps: Array<String>, success: (Array<IpApk>) -> Unit, fail: ((Throwable) -> Unit)?) =
        job(fail) {
            // The package names are joined with commas into a single "apps" parameter.
            success(fetch("/ad/apks", "position" to position, "apps" to apps.joinToString(",")) { body ->
                JSONArray(body).map { IpApk(it.getString("pkg"), it.getString("name"), it.getString("url")) }.toTypedArray()
            })
        }

    override fun fetchIpUpgrade(callback: (Boolean, IpUpgrade?, Exception?) -> Unit) =
        job({ callback(false, null, it as? Exception) }) {
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            callback(true, fetch("/upgrade", "pkg" to context.packageName, "versionCode" to versionCode) { body ->
                JSONObject(body).takeIf { it.has("versionCode") }
                    ?.let { IpUpgrade(it.getInt("versionCode"), it.getString("url"), it.getString("desc")) }
            }, null)
        }

    /**
     * Runs on the caller's thread and blocks while copying the file; IO and session errors are
     * thrown to the caller, not caught.
     */
    override fun install(source: String, name: String?, allowHuman: Boolean) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppLabel(name)
            // setRequireUserAction exists only from Android 12 (S); on older versions the request
            // is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(
                    if (allowHuman) PackageInstaller.SessionParams.USER_ACTION_REQUIRED
                    else PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED
                )
            }
        }
        // The session id is reused below as the request code, so each session gets its own
        // PendingIntent.
        val id = installer.createSession(params)
        installer.openSession(id).use { session ->
            File(source).inputStream().use { input ->
                session.openWrite("base.apk", 0, File(source).length()).use {
                    input.copyTo(it)
                    // fsync makes sure the written bytes are persisted before the session is
                    // committed.
                    session.fsync(it)
                }
            }
            // The result broadcast is limited to this package, with the action
            // "<package>.INSTALL_RESULT".
            val result = Intent("${context.packageName}.INSTALL_RESULT").setPackage(context.packageName)
            // commit hands the session to the system; the outcome arrives later through the
            // broadcast, so install returns before it is known.
            session.commit(PendingIntent.getBroadcast(context, id, result, PendingIntent.FLAG_IMMUTABLE).intentSender)
        }
    }

    /**
     * Shared by fetchNewsChannels and fetchNewsItems.
     */
    private suspend fun newsChannels() = fetch("/news/channels") { body ->
        JSONArray(body).map { NewsChannel(it.getString("id"), it.getString("name")) }.toTypedArray()
    }

    override fun fetchNewsChannels(success: (Array<NewsChannel>) -> Unit, fail: ((Throwable) -> Unit)?) =
        job(fail) { success(newsChannels()) }

    override fun fetchNewsItems(activity: Activity?, channel: NewsChannel?, success: (Array<NewsItem>) -> Unit, fail: ((Throwable) -> Unit)?) =
        job(fail) {
            // With no channel, the first channel from the server is used; an empty list makes
            // first() throw NoSuchElementException, which goes to fail.
            val id = (channel ?: newsChannels().first()).id
            success(fetch("/news/items", "channel" to id) { body ->
                JSONArray(body).map { NewsItem(it.getString("title"), it.getString("url")) }.toTypedArray()
            })
        }

    /**
     * Calls get directly on the caller's thread rather than in job, so it blocks, and its
     * exceptions reach the caller.
     */
    override fun fetchYiTiCMWeather() = JSONObject(get("/weather")).let {
        YiTiCMWeather(it.getString("city"), it.getString("weather"), it.getString("temperature"))
    }

    /**
     * The return type Nothing means the four app-store calls below always throw.
     */
    private fun unsupported(name: String): Nothing =
        throw UnsupportedOperationException("$name: this library has no app store SDK to call")

    override fun spirit() = unsupported("spirit")
    override fun launchAliStore() = unsupported("launchAliStore")
    override fun dlApkFromAliStore(aliUri: String) = unsupported("dlApkFromAliStore")
    override fun unloadAliStore() = unsupported("unloadAliStore")

    override fun loadSplashAdvert(position: String, container: ViewGroup, success: (ILibs.SdkSplashResult) -> Unit, fail: ((Throwable) -> Unit)?) =
        job(fail) {
            // The splash key always comes from the remote conf (isKey false) and must be a GDT
            // entry; tencent shows the splash in container and reports through success and fail.
            tencent.showSplashAd(activityOf(container), resolve(position, false, ILibs.SdkType.GDT).key, container, success, fail)
        }

    /**
     * Public entry with no show or dislike callbacks; any load or render failure reaches callback
     * as (false, null, AdLoadException).
     */
    override fun fetchTemplateView(activity: Activity, key: String, type: ILibs.SdkType, click: () -> Unit, callback: (Boolean, View?, Exception?) -> Unit) =
        templateView(activity, key, type, click, null, null, callback)

    /** Loads and renders one express advert of type and hands its view to callback. */
    private fun templateView(
        activity: Activity, key: String, type: ILibs.SdkType, click: () -> Unit, show: (() -> Unit)?,
        dislike: (() -> Unit)?, callback: (Boolean, View?, Exception?) -> Unit
    ) {
        // Prefixes the key, so key "k1" with message "no fill" gives "k1 no fill".
        val failed = { message: String -> callback(false, null, AdLoadException("$key $message")) }
        // Only TT and GDT are handled; for any other type nothing loads and callback never runs.
        when (type) {
            ILibs.SdkType.TT -> TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(AdSlot(key), object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) = failed(message)
                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    // Only the first returned ad is used, and an empty list counts as a failure.
                    val ad = ads.firstOrNull() ?: return failed("no advert")
                    ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View, type: Int) = click()
                        override fun onAdShow(view: View, type: Int) = show?.invoke() ?: Unit
                        override fun onRenderFail(view: View, message: String, code: Int) = failed(message)
                        // Success is reported after rendering, not after loading, so callback
                        // always receives a rendered view.
                        override fun onRenderSuccess(view: View, width: Float, height: Float) = callback(true, view, null)
                    })
                    ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                        override fun onSelected(position: Int, value: String) = dislike?.invoke() ?: Unit
                    })
                    // The result of rendering arrives later in onRenderSuccess or onRenderFail.
                    ad.render()
                }
            })
            // FULL_WIDTH with AUTO_HEIGHT lets the ad take the full width and size its own height.
            ILibs.SdkType.GDT -> NativeExpressAD(activity, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), key, object : NativeExpressAD.NativeExpressADListener {
                override fun onADLoaded(ads: List<NativeExpressADView>) = ads.firstOrNull()?.render() ?: failed("no advert")
                override fun onNoAD(error: AdError) = failed(error.errorMsg)
                override fun onRenderSuccess(view: NativeExpressADView) = callback(true, view, null)
                override fun onRenderFail(view: NativeExpressADView) = failed("render failed")
                override fun onADExposure(view: NativeExpressADView) = show?.invoke() ?: Unit
                override fun onADClicked(view: NativeExpressADView) = click()
                // Closing a GDT express ad is treated as a dislike, the same as a TT dislike
                // selection.
                override fun onADClosed(view: NativeExpressADView) = dislike?.invoke() ?: Unit
            }).loadAD(1)
        }
    }

    override fun loadTemplateAdvert(
        container: ViewGroup, position: String, isKey: Boolean, success: ((View) -> Unit)?, fail: ((Throwable) -> Unit)?,
        click: (() -> Unit)?, show: (() -> Unit)?, dislike: (() -> Unit)?
    ) = job(fail) {
        // TT and GDT are both accepted, and the first matching entry decides which SDK loads.
        val key = resolve(position, isKey, ILibs.SdkType.TT, ILibs.SdkType.GDT)
        // Without a dislike callback, a dislike hides the container; a rendered view replaces the
        // container's content.
        templateView(activityOf(container), key.key, key.type, { click?.invoke() }, show, dislike ?: { container.visibility = View.GONE }) { rendered, view, e ->
            if (rendered && view != null) container.put(view, success) else if (e != null) fail?.invoke(e)
        }
    }

    override fun loadKsTemplateAdvert(
        container: ViewGroup, position: String, success: ((View) -> Unit)?, fail: ((Throwable) -> Unit)?,
        click: (() -> Unit)?, show: (() -> Unit)?, dislike: (() -> Unit)?
    ) = job(fail) {
        // position is the Ks scene id and must parse as a Long; a NumberFormatException is thrown
        // inside job and reaches fail.
        KsAdSDK.getLoadManager().loadConfigFeed(KsScene(position.toLong()), object : KsLoadManager.FeedAdListener {
            override fun onError(code: Int, message: String) = fail?.invoke(AdLoadException("$position $message")) ?: Unit
            override fun onFeedAdLoad(ads: List<KsFeedAd>?) {
                // A null or empty list is reported through onError with code 0.
                val ad = ads?.firstOrNull() ?: return onError(0, "no advert")
                ad.setAdInteractionListener(object : KsFeedAd.AdInteractionListener {
                    override fun onAdClicked() = click?.invoke() ?: Unit
                    override fun onAdShow() = show?.invoke() ?: Unit
                    // Without a dislike callback, the container is hidden, as in
                    // loadTemplateAdvert.
                    override fun onDislikeClicked() = (dislike ?: { container.visibility = View.GONE })()
                })
                // Unlike TT and GDT, the feed view goes in at once, with no render step.
                container.put(ad.getFeedView(container.context), success)
            }
        })
    }

    override fun loadMobrainTemplateAdvert(
        container: ViewGroup, position: String, success: ((View) -> Unit)?, fail: ((Throwable) -> Unit)?,
        click: (() -> Unit)?, show: ((pid: Int, url: String, gdt: String) -> Unit)?, dislike: (() -> Unit)?
    ) = job(fail) {
        // Posted to the container's message queue, so loading starts after the current main-thread
        // work; success runs only for a non-null view.
        container.post(AdManager.NativeAdLoader(container, adManager, container, position, fail, click, platformShow(show),
            { view -> if (view != null) success?.invoke(view) }, dislike))
    }

    override fun loadNativeBigImgAdvert(
        container: ViewGroup, position: String, isKey: Boolean, success: ((View) -> Unit)?, fail: ((Throwable) -> Unit)?,
        click: (() -> Unit)?, show: (() -> Unit)?
    ) = loadNativeImgAdvert(container, position, isKey, LinearLayout.VERTICAL, success, fail, click, show)

    override fun loadNativeLeftImgAdvert(
        container: ViewGroup, position: String, isKey: Boolean, success: ((View) -> Unit)?, fail: ((Throwable) -> Unit)?,
        click: (() -> Unit)?, show: (() -> Unit)?
    ) = loadNativeImgAdvert(container, position, isKey, LinearLayout.HORIZONTAL, success, fail, click, show)

    /** Lays out the GDT native advert's image and title: image above (VERTICAL) or beside (HORIZONTAL). */
    private fun loadNativeImgAdvert(
        container: ViewGroup, position: String, isKey: Boolean, orientation: Int, success: ((View) -> Unit)?,
        fail: ((Throwable) -> Unit)?, click: (() -> Unit)?, show: (() -> Unit)?
    ) = job(fail) {
        // Views are built with the container's context, not the Libs context.
        val context = container.context
        val key = resolve(position, isKey, ILibs.SdkType.GDT).key
        // loadNativeAds suspends until the SDK answers; only the first ad is used, and an empty
        // array raises AdLoadException.
        val ad = tencent.loadNativeAds(context, key, 1).firstOrNull() ?: throw AdLoadException("$key no advert")
        val image = withContext(Dispatchers.IO) {
            // Any image failure, including a bad URL, becomes a null bitmap, so the ad shows
            // without a picture instead of failing.
            runCatching { URL(ad.imgUrl).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
        }
        val layout = LinearLayout(context).apply {
            this.orientation = orientation
            addView(ImageView(context).apply { setImageBitmap(image) })
            addView(TextView(context).apply { text = ad.title })
        }
        ad.setNativeAdEventListener(object : NativeADEventListener {
            override fun onADExposed() = show?.invoke() ?: Unit
            override fun onADClicked() = click?.invoke() ?: Unit
        })
        // The layout is attached before binding, and the whole layout is the single clickable
        // view.
        container.put(layout, success)
        ad.bindAdToView(context, layout, listOf(layout))
    }

    override fun preloadInspireVideo(activity: Activity, position: String, isKey: Boolean, success: (() -> Unit)?, fail: ((Throwable) -> Unit)?) =
        job(fail) { preloadInspireVideo(activity, position, resolve(position, isKey, *ILibs.SdkType.values()).key, success, fail) }

    override fun preloadInspireVideo(
        activity: Activity, position: String, isKey: Boolean, conf: IpAdConf.Sdk, success: (() -> Unit)?, fail: ((Throwable) -> Unit)?
    ) = job(fail) { preloadInspireVideo(activity, position, conf.key, success, fail) }

    private fun preloadInspireVideo(activity: Activity, position: String, key: String, success: (() -> Unit)?, fail: ((Throwable) -> Unit)?) {
        // Recorded before loading starts, so launchInspireVideo with isKey false finds it; a later
        // preload of the same position replaces it.
        inspireKeys[position] = key
        adManager.loadRewardAd(activity, key, success, fail)
    }

    override fun launchInspireVideo(
        activity: Activity, position: String, isKey: Boolean, shouldExitSource: Boolean, needOpenCash: Boolean,
        close: ((showed: Boolean, complete: Boolean) -> Unit)?
    ): Boolean {
        // isKey true reads the synced table and false the key of the last preload; with neither,
        // this returns false without calling adManager.
        val key = (if (isKey) posKeys[position]?.key else inspireKeys[position]) ?: return false
        return adManager.showRewardAd(activity, key, shouldExitSource, needOpenCash, null, close)
    }

    override fun preloadMobrainInspireVideo(activity: Activity, position: String, success: (() -> Unit)?, fail: ((Throwable) -> Unit)?) =
        job(fail) { adManager.loadRewardAd(activity, position, success, fail) }

    override fun launchMobrainInspireVideo(
        activity: Activity, position: String, shouldExitSource: Boolean, needOpenCash: Boolean,
        show: ((pid: Int, url: String, gdt: String) -> Unit)?, close: ((showed: Boolean, complete: Boolean) -> Unit)?
    ) = adManager.showRewardAd(activity, position, shouldExitSource, needOpenCash, platformShow(show), close)

    override fun preloadKsInspireVideo(activity: Activity, position: String, success: (() -> Unit)?, fail: ((Throwable) -> Unit)?) =
        job(fail) {
            // position is the Ks scene id, as in loadKsTemplateAdvert.
            KsAdSDK.getLoadManager().loadRewardVideoAd(KsScene(position.toLong()), object : KsLoadManager.RewardVideoAdListener {
                override fun onError(code: Int, message: String) = fail?.invoke(AdLoadException("$position $message")) ?: Unit
                override fun onRewardVideoAdLoad(ads: List<KsRewardVideoAd>?) {
                    // Stores the first ad, replacing any unshown one for the same position; an
                    // empty result goes to onError with code 0.
                    ksRewardAds[position] = ads?.firstOrNull() ?: return onError(0, "no advert")
                    success?.invoke()
                }
            })
        }

    override fun launchKsInspireVideo(
        activity: Activity, position: String, shouldExitSource: Boolean, needOpenCash: Boolean,
        close: ((showed: Boolean, complete: Boolean) -> Unit)?
    ): Boolean {
        // Removing the ad first means it can be shown only once; returns false when nothing was
        // preloaded or it was already shown.
        val ad = ksRewardAds.remove(position) ?: return false
        // complete is set when playback ends and rewarded when the SDK verifies the reward; both
        // are read when the page is dismissed.
        var complete = false
        var rewarded = false
        ad.setRewardAdInteractionListener(object : KsRewardVideoAd.RewardAdInteractionListener {
            override fun onPageDismiss() {
                close?.invoke(complete, rewarded)
                // The source activity is finished only after close has run.
                if (shouldExitSource) activity.finish()
            }

            override fun onVideoPlayEnd() {
                complete = true
            }

            override fun onRewardVerify() {
                rewarded = true
            }
        })
        ad.showRewardVideoAd(activity)
        // true only means the show was requested, not that the video played.
        return true
    }

    override fun launchFullscreenVideo(
        host: Activity, position: String, show: (() -> Unit)?, close: ((completed: Boolean) -> Unit)?, fail: ((Throwable) -> Unit)?
    ) = job(fail) { tencent.loadInterstitialAd(host, resolve(position, false, ILibs.SdkType.GDT).key, show, close, fail) }

    companion object {
        /**
         * Kept for the life of the process, and only obtain's synchronized body writes it.
         */
        private var instance: Libs? = null

        /** The app's one Libs; the first call also reads the settings in DADDIES.txt. */
        @Synchronized
        fun obtain(context: Context): Libs = instance ?: Libs(context.applicationContext).also {
            LibConfig.loadConfig(context)
            instance = it
        }
    }
}
