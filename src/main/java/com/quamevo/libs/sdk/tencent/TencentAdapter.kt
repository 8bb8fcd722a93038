/*
 * Implements TencentAdapterApi on the GDT SDK, with each ad method building an SDK ad object and a
 * listener from this package that carries the caller's callbacks. For interstitial and reward
 * video, the ad is kept in a Ref.ObjectRef that is also passed to its listener, because the
 * listener has to be constructed before the ad exists. Ref.BooleanRef flags go to those listeners
 * as well, so state set in one callback can be read in a later one. Native ads come back through a
 * coroutine that stays suspended until the listener resumes it.
 */
package com.quamevo.libs.sdk.tencent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import com.qq.e.ads.cfg.BrowserType
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.splash.SplashAD
import com.qq.e.comm.managers.GDTADManager
import com.quamevo.libs.ILibs
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class TencentAdapter : TencentAdapterApi {
    /**
     * Returns whatever GDTADManager.initWith reports, so a failed init surfaces as false.
     */
    override fun initSdk(application: Application, appId: String): Boolean {
        return GDTADManager.getInstance().initWith(application, appId)
    }

    override fun showSplashAd(
        activity: Activity,
        key: String,
        container: ViewGroup,
        success: ILibs.SdkSplashResult.() -> Unit,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // success and onFailure are delivered only through TencentSplashListener; this method
        // returns before any result is known.
        val listener = TencentSplashListener(success, onFailure)
        // 3000 is handed to the SDK as the splash fetch delay.
        val fetchDelay = 3000
        // fetchAndShowIn loads the splash and shows it in container in one call; there is no
        // separate show step.
        SplashAD(activity, key, listener, fetchDelay).fetchAndShowIn(container)
    }

    override fun showInterstitialAd(
        activity: Activity,
        key: String,
        onOpened: (() -> Unit)?,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // No interstitial is loaded here: onOpened is called at once and onFailure is never used.
        onOpened?.invoke()
    }

    override fun loadInterstitialAd(
        host: Activity,
        key: String,
        onOpened: (() -> Unit)?,
        onClosed: ((Boolean) -> Unit)?,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // Starts false and is set true by the listener's media onVideoComplete; onADClosed passes
        // its value to onClosed, so closing before the video ends reports false.
        val videoCompleted = Ref.BooleanRef()

        // The listener receives this holder before element is assigned; it reads the ad only in
        // onADReceive, after loading has finished.
        val ad = Ref.ObjectRef<UnifiedInterstitialAD?>()
        ad.element = UnifiedInterstitialAD(
            host,
            key,
            TencentInterstitialListener(
                onOpened,
                onClosed,
                videoCompleted,
                ad,
                onFailure,
                host
            )
        )
        // 设置视频播放策略
        ad.element!!.setVideoPlayPolicy(1)
        ad.element!!.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayMuted(false) // 是否静音播放
                .setNeedProgressBar(true) // 是否显示进度条
                .setEnableUserControl(true) // 是否允许用户操作
                .setAutoPlayPolicy(1) // Video的自动播放策略
                .setEnableDetailPage(true) // 是否允许落地页播放
                .setDetailPageMuted(false) // 落地页是否静音播放
                .build()
        )
        // 视频最短播放时长
        ad.element!!.setMinVideoDuration(5)
        // 视频最大播放时长
        ad.element!!.setMaxVideoDuration(60)
        // Only starts the request; TencentInterstitialListener.onADReceive shows the ad, and
        // onNoAD reports the failure through onFailure.
        ad.element!!.loadFullScreenAD()
    }

    override fun loadRewardVideoAd(
        activity: Activity,
        key: String,
        muted: Boolean,
        verifyServer: Boolean,
        onReward: ((amount: Int, name: String, customData: String) -> Unit)?,
        onClose: ((complete: Boolean, rewarded: Boolean) -> Unit)?
    ): Boolean {
        // Passed as the last RewardVideoAD constructor argument.
        val multiton = true
        // rewarded and completed start false and are handed to TencentRewardVideoListener together
        // with muted, verifyServer and onClose.
        val rewarded = Ref.BooleanRef()

        val completed = Ref.BooleanRef()

        // Same holder pattern as the interstitial: the listener gets the Ref before the ad is
        // assigned to it.
        val rewardVideoAd = Ref.ObjectRef<RewardVideoAD?>()
        rewardVideoAd.element = RewardVideoAD(
            activity,
            key,
            TencentRewardVideoListener(
                completed,
                muted,
                activity,
                onClose,
                rewarded,
                verifyServer,
                rewardVideoAd,
            ),
            multiton
        )
        rewardVideoAd.element!!.loadAD()
        // true is returned as soon as loading has been requested, before any load result is known.
        return true
    }

    override suspend fun loadNativeAds(
        context: Context,
        posId: String,
        count: Int
    ): Array<out NativeUnifiedADData> = suspendCoroutine {
        // The continuation is passed only to this listener, so loadNativeAds stays suspended until
        // the listener resumes it.
        val listener = TencentNativeAdListener(it)
        val ad = NativeUnifiedAD(context, posId, listener)
        // 设置视频播放策略
        ad.setVideoPlayPolicy(1)
        // 设置视频容器渲染方式
        ad.setVideoADContainerRender(1)
        // 设置视频最小时长(s)
        ad.setMinVideoDuration(3)
        // 设置视频最大时长(s)
        ad.setMaxVideoDuration(60)
        // 设置 APP 下载类广告的确认策略
        ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm)
        // 设置浏览器类型
        ad.setBrowserType(BrowserType.Default)
        // count is passed straight to loadData as the number of ads to request.
        ad.loadData(count)
    }
}
