/*
 * SplashAdLoader keeps one SDK's splash object in handler for the activity. The two action classes
 * are (ViewGroup) -> Unit functions that performAdvertReturns can run on the content view.
 */
package com.quamevo.libs.sdk

import android.os.SystemClock
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.qq.e.ads.splash.SplashAD
import com.quamevo.libs.LibConfig

/** Listens to one SDK's splash advert for the activity; handler is the SDK's ad object. */
abstract class SplashAdLoader<T : Any>(open val activity: AbstractSplashActivity) {
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var handler: T
}

/** Shows the fetched GDT splash in the root unless it expired since it was loaded. */
class GdtSplashAdAction(
    private val activity: AbstractSplashActivity,
    private val loader: SplashAdLoader<SplashAD>,
    private val expire: Long
) : (ViewGroup) -> Unit {
    override fun invoke(root: ViewGroup) {
        // expire is compared with elapsedRealtime, so it must use that clock; an expired ad ends
        // the splash through onError.
        if (SystemClock.elapsedRealtime() < expire) {
            loader.handler.showAd(root)
        } else {
            LibConfig.logError("广点通开屏广告已过期！！")
            activity.onError("GDT splash expired")
        }
    }
}

/** Puts the Toutiao splash view into the root. */
class TtSplashAction(private val ad: TTSplashAd) : (ViewGroup) -> Unit {
    override fun invoke(root: ViewGroup) {
        root.addView(ad.splashView)
    }
}
