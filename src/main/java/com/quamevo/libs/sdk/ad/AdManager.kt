/*
 * Wraps a mediation ad SDK's reward-video, native, full-screen-video and interstitial ads behind
 * the AdSdk interface, and reports results through lambdas the caller passes in. Loaded ads are
 * kept in per-key maps on the manager. Reward ads are stored by loadRewardAd once cached,
 * full-screen videos by FullVideoLoadCallback once cached, and interstitials by
 * InterstitialLoadCallback once loaded. Show calls look an ad up by the same key, so a key must be
 * loaded (and, for reward ads, cached) before it can be shown. The nested listener classes turn
 * SDK show events into callbacks that carry network platform id, rit id and pre-eCPM, and
 * findActivity unwraps a view's context to reach its hosting Activity.
 */
package com.quamevo.libs.sdk.ad

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.TTDislikeCallback
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo
import com.quamevo.libs.ILibs
import com.quamevo.libs.LibConfig
import com.quamevo.libs.api.AdLoadException
import com.quamevo.libs.api.UnusableResponseException
import kotlin.jvm.internal.Ref

class AdManager : AdSdk {

    /**
     * Keyed by the ad unit key given to loadRewardAd, filled only from onRewardVideoCached and
     * read by showRewardAd; a later load for the same key replaces the earlier entry.
     */
    private val rewardAds: MutableMap<String, GMRewardAd> = hashMapOf()
    /**
     * Written by InterstitialLoadCallback.onInterstitialLoad under the key the ad was loaded with.
     */
    var interstitialAds: MutableMap<String, GMInterstitialAd> = hashMapOf()
    /**
     * Written by FullVideoLoadCallback.onFullVideoCached, so an entry appears only after caching,
     * not at first load.
     */
    val fullVideoAds: MutableMap<String, GMFullVideoAd> = hashMapOf()

    override fun loadSplash(
        activity: Activity,
        key: String,
        container: ViewGroup,
        success: (ILibs.SdkSplashResult) -> Unit,
        onError: ((Throwable) -> Unit)?
    ) {

    }

    /**
     * Starts a muted, portrait reward-video request for key and returns at once; results arrive
     * through the load callback. onLoaded fires on load success, but showRewardAd can only find
     * the ad after onRewardVideoCached stores it, which may come later.
     */
    override fun loadRewardAd(
        activity: Activity,
        key: String,
        onLoaded: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        // apply makes the new GMRewardAd the receiver, so isReady and adLoadInfoList inside the
        // callback belong to this ad, and this@apply is the instance that gets stored.
        GMRewardAd(activity, key).apply {
            loadAd(
                GMAdSlotRewardVideo.Builder()
                    .setMuted(true)
                    .setVolume(0f)
                    //to define the Gdt reward bundle
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    //to define the baidu reward bundle
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setUserID(
                        Settings.Secure.getString(
                            activity.contentResolver, Settings.Secure.ANDROID_ID
                        )
                    )
                    .setUseSurfaceView(true)
                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .build(),
                object : GMRewardedAdLoadCallback {
                    override fun onRewardVideoAdLoad() {
                        LibConfig.logError("load RewardVideo ad success ${isReady}")
                        LibConfig.logError("reward ad loadinfos: ${adLoadInfoList}")
                        onLoaded?.invoke()
                    }

                    // The failure is wrapped in AdLoadException with the key and SDK error text;
                    // the map is not touched, so an ad cached earlier for the same key stays
                    // available.
                    override fun onRewardVideoLoadFail(adError: AdError) {
                        LibConfig.logError("load RewardVideo ad error : ${adError.code}, ${adError.message}")
                        LibConfig.logError("reward ad loadinfos: ${adLoadInfoList}")
                        onError?.invoke(AdLoadException("$key $adError"))
                    }

                    override fun onRewardVideoCached() {
                        LibConfig.logError("onRewardVideoCached....缓存成功${isReady}")
                        // Storing here rather than in onRewardVideoAdLoad is why showRewardAd
                        // returns false until caching completes.
                        rewardAds[key] = this@apply
                    }
                })
        }
    }

    override fun showInterstitialAd(
        host: Activity,
        key: String,
        onClose: (() -> Unit)?,
        onResult: ((Boolean) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {

    }

    /**
     * Shows the stored reward ad for key if it reports isReady and returns true; otherwise it logs
     * and returns false without calling onShow or onClose.
     */
    override fun showRewardAd(
        activity: Activity,
        key: String,
        finishAfterAd: Boolean,
        flag: Boolean,
        onShow: ((Int?, String, String) -> Unit)?,
        onClose: ((Boolean, Boolean) -> Unit)?
    ): Boolean {

        // Both flags are captured by the listener below and set from its callbacks, so onClose
        // sees their values at close time: onVideoComplete then onRewardVerify then close gives
        // onClose(true, true), while closing before either event gives (false, false).
        var videoComplete = false
        var rewardVerified = false

        // takeIf sends an ad that is stored but not ready to the false branch, the same as a
        // missing key.
        return rewardAds[key]?.takeIf { it.isReady }?.run {
            // The listener is attached before showRewardAd(activity) is called below, so it is in
            // place for the first show event.
            setRewardAdListener(object : GMRewardedAdListener {
                override fun onRewardVerify(rewardItem: RewardItem) {
                    LibConfig.logError("mobrain激励视频广告获取激励")
                    rewardVerified = true
                }

                override fun onRewardedAdShow() {

                    // this@run is the GMRewardAd; the three values go to onShow in the order
                    // platform id, rit id, pre-eCPM.
                    val adNetworkPlatformId = this@run.adNetworkPlatformId
                    val adNetworkRitId = this@run.adNetworkRitId
                    val preEcpm = this@run.preEcpm
                    /**
                     * 展示广告的时候会触发这个事件
                     */
                    onShow?.invoke(adNetworkPlatformId, adNetworkRitId, preEcpm)
                }

                override fun onRewardedAdShowFail(adError: AdError) {
                    LibConfig.logError("mobrain激励视频展示失败")
                }

                override fun onRewardClick() {
                    LibConfig.logError("mobrain激励视频广告点击")
                    // With finishAfterAd the host activity is finished on click, on playback error
                    // and on close.
                    if (finishAfterAd) activity.finish()
                }

                override fun onVideoComplete() {
                    LibConfig.logError("mobrain激励视频广告播放完成")
                    videoComplete = true
                }

                override fun onVideoError() {
                    LibConfig.logError("mobrain激励视频广告播放出错")
                    if (finishAfterAd) activity.finish()
                }

                override fun onRewardedAdClosed() {
                    LibConfig.logError("mobrain激励视频广告关闭")
                    onClose?.invoke(videoComplete, rewardVerified)
                    if (finishAfterAd) activity.finish()
                }

                override fun onSkippedVideo() {
                    LibConfig.logError("mobrain激励视频广告跳过")
                }
            })
            // This return exits showRewardAd from inside the run block, so the elvis branch runs
            // only when the lookup or the isReady check yields null.
            showRewardAd(activity)
            return true
        } ?: kotlin.run {
            LibConfig.logError(
                "$key 暂无mobrain可用激励视频广告，请等待缓存加载或者重新调用 preloadInspireVideo 刷新"
            )
            false
        }
    }

    /**
     * Runnable that requests one native express ad for key and puts its view into container once
     * it renders. run reads sizeView.width, so it only gets a real size if sizeView has been laid
     * out; a width of 0 requests an image width of 0.
     */
    class NativeAdLoader(
        private val sizeView: ViewGroup,
        private val adManager: AdManager,
        private val container: ViewGroup,
        private val key: String,
        private val onError: ((Throwable) -> Unit)?,
        private val onClick: (() -> Unit)?,
        private val onShow: ((Int?, String, String) -> Unit)?,
        private val onRender: ((View?) -> Unit)?,
        private val onClose: (() -> Unit)?
    ) : Runnable {
        override fun run() {
            // The width is converted from pixels to dp by dividing by density, for example 1080 px
            // at density 3.0 gives 360; the height is passed as 0.
            val slot = GMAdSlotNative.Builder()
                .setAdStyleType(1)
                .setImageAdSize(
                    ((sizeView.width.toFloat()) / (sizeView.resources.displayMetrics.density)).toInt(),
                    0
                ).setAdCount(1).build()

            val gmUnifiedNativeAd = GMUnifiedNativeAd(container.context, key)
            gmUnifiedNativeAd.loadAd(
                slot, object : GMNativeAdLoadCallback {
                    override fun onAdLoadedFail(adError: AdError) {
                        LibConfig.logError("mobrain模板广告数据请求失败 $key $adError")
                        onError?.invoke(UnusableResponseException("$key $adError"))
                    }

                    // Only the first ad is used even if more arrive, and an empty list is reported
                    // through onError.
                    override fun onAdLoaded(adList: MutableList<GMNativeAd>) {
                        LibConfig.logError("mobrain模板广告数据请求成功")
                        if (adList.isEmpty()) {
                            onError?.invoke(UnusableResponseException("No any advert for render with key $key!"))
                            return
                        }
                        val ad = adList[0]

                        LibConfig.logError(
                            "mobrainad NetworkRitId ${ad.adNetworkRitId};" +
                                    "adNetworkPlatformId ${ad.adNetworkPlatformId};" +
                                    "preEcpm${ad.preEcpm} "
                        )

                        // The listener is attached before render() so that render success or
                        // failure reaches it.
                        ad.setNativeAdListener(object : GMNativeExpressAdListener {
                            override fun onRenderSuccess(width: Float, height: Float) {
                                val adView = ad.expressView
                                if (adView != null) {
                                    // Clearing the container first means a new ad replaces the old
                                    // view instead of stacking beside it. If expressView is null,
                                    // neither onRender nor onError is called.
                                    container.removeAllViews()
                                    container.setBackgroundResource(android.R.color.white)
                                    container.addView(adView)
                                    onRender?.invoke(adView)
                                }
                            }

                            // Reported as UnusableResponseException with only the SDK message; the
                            // error code is not passed on.
                            override fun onRenderFail(view: View?, message: String, errorCode: Int) {

                                onError?.invoke(UnusableResponseException(message))
                            }

                            override fun onAdShow() {

                                val adNetworkPlatformId = ad.adNetworkPlatformId
                                val adNetworkRitId = ad.adNetworkRitId
                                val preEcpm = ad.preEcpm
                                /**
                                 * 展示广告的时候会触发这个事件
                                 */
                                onShow?.invoke(adNetworkPlatformId, adNetworkRitId, preEcpm)
                            }

                            override fun onAdClick() {
                                onClick?.invoke()
                            }
                        })
                        // findActivity returns null if the container's context chain holds no
                        // Activity, and that null is passed to the SDK as is.
                        if (ad.hasDislike()) {
                            ad.setDislikeCallback(
                                findActivity(container),
                                object : TTDislikeCallback {
                                    override fun onRefuse() {}

                                    override fun onShow() {}

                                    // Choosing a dislike reason hands closing to onClose when one
                                    // is given; otherwise the container is hidden with GONE.
                                    override fun onSelected(position: Int, value: String?) {
                                        if (onClose != null) {
                                            onClose.invoke()
                                        } else {
                                            container.visibility = View.GONE
                                        }
                                    }

                                    override fun onCancel() {}
                                })
                        }

                        // Rendering starts only after the listener and dislike callback are set;
                        // the view is added later, in onRenderSuccess.
                        ad.render()
                    }
                })
        }
    }

    /**
     * Load callback for a GMFullVideoAd that the caller constructs and loads. It forwards load and
     * failure events, and on caching registers the ad in adManager.fullVideoAds under key before
     * calling onCached.
     */
    class FullVideoLoadCallback(
        private val adManager: AdManager,
        private val key: String,
        private val ad: GMFullVideoAd,
        private val onError: ((Throwable) -> Unit)?,
        private val onLoaded: (() -> Unit)?,
        private val onCached: (() -> Unit)?
    ) : GMFullVideoAdLoadCallback {
        /**
         * Only logs and calls onLoaded; the ad is not stored yet, so lookups by key find nothing
         * until onFullVideoCached.
         */
        override fun onFullVideoAdLoad() {
            LibConfig.logError("$key load FullVideo ad success ${ad.isReady}")
            LibConfig.logError("$key FullVideo ad loadinfos: ${ad.adLoadInfoList}")
            onLoaded?.invoke()
        }

        override fun onFullVideoLoadFail(adError: AdError) {
            LibConfig.logError("$key load FullVideo ad error : ${adError.code}, ${adError.message}")
            LibConfig.logError("$key FullVideo ad loadinfos: ${ad.adLoadInfoList}")
            onError?.invoke(AdLoadException("$key $adError"))
        }

        /**
         * onCached runs after the map write, so code in onCached can already find the ad by key.
         */
        override fun onFullVideoCached() {
            LibConfig.logError("$key onFullVideoCached....缓存成功${ad.isReady}")
            adManager.fullVideoAds[key] = ad
            onCached?.invoke()
        }
    }

    /**
     * Show-time listener for a full-screen video. videoComplete is a BooleanRef owned by the
     * caller, so the flag set in onVideoComplete is seen both here at close and by the caller.
     */
    class FullVideoListener(
        private val ad: GMFullVideoAd,
        private val onShow: ((Int?, String, String) -> Unit)?,
        private val key: String,
        private val onClose: ((Boolean) -> Unit)?,
        private val videoComplete: Ref.BooleanRef,
        private val activity: Activity
    ) : GMFullVideoAdListener {
        override fun onFullVideoAdShow() {
            val adNetworkPlatformId = ad.adNetworkPlatformId
            val adNetworkRitId = ad.adNetworkRitId
            val preEcpm = ad.preEcpm
            /**
             * 展示广告的时候会触发这个事件
             */
            onShow?.invoke(adNetworkPlatformId, adNetworkRitId, preEcpm)
        }

        override fun onFullVideoAdShowFail(adError: AdError) {
            LibConfig.logError("$key mobrain全屏视频展示失败")
        }

        override fun onFullVideoAdClick() {
            LibConfig.logError("$key mobrain全屏视频广告点击")
        }

        override fun onFullVideoAdClosed() {
            LibConfig.logError("$key mobrain全屏视频广告关闭")
            // Reports whether onVideoComplete fired before close; a skip or playback error leaves
            // the flag at whatever value it already had.
            onClose?.invoke(videoComplete.element)
        }

        override fun onVideoComplete() {
            LibConfig.logError("$key mobrain全屏视频广告播放完成")
            videoComplete.element = true
        }

        override fun onVideoError() {
            LibConfig.logError("$key mobrain全屏视频广告播放出错")
        }

        override fun onSkippedVideo() {
            LibConfig.logError("$key mobrain全屏视频广告跳过")
        }
    }

    /**
     * Unlike the full-screen video callback, this stores the interstitial in
     * adManager.interstitialAds on load, not on caching, and then calls onLoaded.
     */
    class InterstitialLoadCallback(
        private val adManager: AdManager,
        private val key: String,
        private val ad: GMInterstitialAd,
        private val onError: ((Throwable) -> Unit)?,
        private val onLoaded: (() -> Unit)?
    ) : GMInterstitialAdLoadCallback {
        override fun onInterstitialLoad() {
            LibConfig.logError("load Interstitial ad success ${ad.isReady}")
            LibConfig.logError("Interstitial ad loadinfos: " + ad.adLoadInfoList)
            adManager.interstitialAds[key] = ad
            onLoaded?.invoke()
        }

        /**
         * The key and SDK error are wrapped in AdLoadException, and the map is left unchanged.
         */
        override fun onInterstitialLoadFail(adError: AdError) {
            LibConfig.logError("load Interstitial ad error :  $key ${adError.code}, ${adError.message}")
            LibConfig.logError("Interstitial ad loadinfos: $key" + ad.adLoadInfoList)
            onError?.invoke(AdLoadException("$key $adError"))
        }
    }

    /**
     * Show-time listener for an interstitial; only show and close reach the caller, and every
     * other event is just logged.
     */
    class InterstitialListener(
        private val ad: GMInterstitialAd,
        private val key: String,
        private val onShow: ((Int?, String, String) -> Unit)?,
        private val onClose: (() -> Unit)?,
        private val activity: Activity
    ) : GMInterstitialAdListener {
        override fun onInterstitialAdClick() {
            LibConfig.logError("mobrain插屏广告点击")
        }

        override fun onInterstitialClosed() {
            LibConfig.logError("mobrain插屏广告关闭")
            onClose?.invoke()
        }

        override fun onAdOpened() {
            LibConfig.logError("mobrain插屏广告onAdOpened")
        }

        /**
         * onShow receives platform id, rit id and pre-eCPM, read from the ad when the show event
         * fires.
         */
        override fun onInterstitialShow() {
            LibConfig.logError("mobrain插屏广告展示 $key")
            val adNetworkPlatformId = ad.adNetworkPlatformId
            val adNetworkRitId = ad.adNetworkRitId
            val preEcpm = ad.preEcpm
            /**
             * 展示广告的时候会触发这个事件
             */
            onShow?.invoke(adNetworkPlatformId, adNetworkRitId, preEcpm)
        }

        override fun onInterstitialShowFail(error: AdError) {
            LibConfig.logError("mobrain插屏广告展示失败 $key $error")
        }

        override fun onAdLeftApplication() {
            LibConfig.logError("mobrain插屏广告onAdLeftApplication")
        }
    }

    companion object {
        /**
         * Follows the ContextWrapper chain through baseContext until it meets an Activity. It
         * returns null when it reaches a context that is not a ContextWrapper; for example, a view
         * built with the Application context ends at the Application's base context and yields
         * null.
         */
        @JvmStatic
        fun findActivity(view: View): Activity? {
            var contextStep = view.context
            while (contextStep is ContextWrapper) {
                if (contextStep is Activity) {
                    return contextStep
                }
                contextStep = contextStep.baseContext
            }
            return null
        }
    }
}
