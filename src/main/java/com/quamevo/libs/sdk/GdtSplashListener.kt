/*
 * Bridges the GDT SplashAD listener to the hosting AbstractSplashActivity: dismissal jumps on, a
 * click is flagged, presentation reports a show, and a no-fill passes its message to onError.
 */
package com.quamevo.libs.sdk

import android.os.SystemClock
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.quamevo.libs.LibConfig

internal class GdtSplashListener(override val activity: AbstractSplashActivity) :
    SplashAdLoader<SplashAD>(activity), SplashADListener {

    override fun onADDismissed() = activity.performJumping()
    override fun onADClicked() = activity.setSplashAdvertClick(true)
    override fun onADTick(millis: Long) = Unit
    override fun onADLoaded(expire: Long) {
        // expire is compared with elapsedRealtime, so an ad whose deadline has already passed is
        // only logged and never handed to the activity.
        if (SystemClock.elapsedRealtime() < expire) {
            activity.performAdvertReturns(GdtSplashAdAction(activity, this, expire))
        } else {
            LibConfig.logError("广点通开屏广告已过期！！")
        }
    }

    override fun onADExposure() = Unit
    override fun onADPresent() = activity.onAdShow()
    override fun onNoAD(error: AdError) = activity.onError(error.errorMsg)
}
