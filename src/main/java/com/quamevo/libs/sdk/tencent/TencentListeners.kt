/*
 * GDT SDK listeners that turn the SDK's callbacks into the library's own: splash results, a close
 * report for reward videos, and a coroutine resume for native ads. The reward listener shares its
 * completed, rewarded and ad refs with whoever builds it, so both sides see the same flags and the
 * ad can be set after the listener is built. Load failures become AdvertLaunchException.
 */
package com.quamevo.libs.sdk.tencent

import android.app.Activity
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.quamevo.libs.ILibs
import com.quamevo.libs.sdk.AdvertLaunchException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

/**
 * Reports a GDT splash as SHOWN, CLICK, and on dismiss SKIP while its countdown still had time
 * left, OVER once it had run out; a no-ad goes to onFailure.
 */
class TencentSplashListener(
    private val success: ILibs.SdkSplashResult.() -> Unit,
    private val onFailure: ((Throwable) -> Unit)?
) : SplashADListener {
    /**
     * Starts at MAX_VALUE, so a dismiss before any tick counts as SKIP; a last tick of 1200 also
     * gives SKIP, and only a tick of 0 or less gives OVER.
     */
    private var millisLeft = Long.MAX_VALUE

    override fun onADDismissed() = (if (millisLeft > 0) ILibs.SdkSplashResult.SKIP else ILibs.SdkSplashResult.OVER).success()
    override fun onADClicked() = ILibs.SdkSplashResult.CLICK.success()
    override fun onADTick(millis: Long) {
        millisLeft = millis
    }

    override fun onADLoaded(expire: Long) = Unit
    override fun onADExposure() = Unit
    override fun onADPresent() = ILibs.SdkSplashResult.SHOWN.success()
    /**
     * Reported only when onFailure is set; the message carries the SDK's error code and text.
     */
    override fun onNoAD(error: AdError) = onFailure?.invoke(AdvertLaunchException("广点通开屏广告加载失败：${error.errorCode} ${error.errorMsg}")) ?: Unit
}

/** Shows the GDT reward video once loaded and reports on close whether it completed and rewarded. */
class TencentRewardVideoListener internal constructor(
    private val completed: Ref.BooleanRef,
    private val muted: Boolean,
    private val activity: Activity,
    private val onClose: ((complete: Boolean, rewarded: Boolean) -> Unit)?,
    private val rewarded: Ref.BooleanRef,
    private val verifyServer: Boolean,
    private val ad: Ref.ObjectRef<RewardVideoAD?>
) : RewardVideoADListener {
    /**
     * Shows the ad as soon as it loads; nothing happens if the ad ref is still null.
     */
    override fun onADLoad() = ad.element?.showAD(activity) ?: Unit
    override fun onReward(extra: Map<String, Any>) {
        rewarded.element = true
    }

    override fun onVideoComplete() {
        completed.element = true
    }

    /**
     * Reports the flags as set by onVideoComplete and onReward.
     */
    override fun onADClose() = onClose?.invoke(completed.element, rewarded.element) ?: Unit
    /**
     * An error reports close with both flags false.
     */
    override fun onError(error: AdError) = onClose?.invoke(false, false) ?: Unit
}

/** Resumes TencentAdapter.loadNativeAds with the loaded ads, or with the no-ad as an exception. */
class TencentNativeAdListener(
    private val continuation: Continuation<Array<out NativeUnifiedADData>>
) : NativeADUnifiedListener {
    /**
     * An empty list still resumes normally, so callers must handle zero ads.
     */
    override fun onADLoaded(ads: List<NativeUnifiedADData>) = continuation.resume(ads.toTypedArray())
    override fun onNoAD(error: AdError) =
        continuation.resumeWithException(AdvertLaunchException("广点通原生广告加载失败：${error.errorCode} ${error.errorMsg}"))
}
