/*
 * Handles the mediation SDK's splash load callbacks for an AbstractSplashActivity, working on the
 * GMSplashAd that SplashAdLoader keeps as handler. A successful load first installs display
 * listeners on that ad, then hands the activity a lambda that shows the ad in a root view. A load
 * failure reaches onError as the error's string form, and a load timeout is ignored.
 */
package com.quamevo.libs.sdk

import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback

/**
 * 聚合开屏广告回调
 */
internal class MediationSplashListener(override val activity: AbstractSplashActivity) :
    SplashAdLoader<GMSplashAd>(activity), GMSplashAdLoadCallback {

    override fun onAdLoadTimeout() = Unit
    override fun onSplashAdLoadFail(error: AdError) {
        activity.onError(error.toString())
    }

    /**
     * The display listener is set before the show action is handed over, so it is in place before
     * the activity can call showAd.
     */
    override fun onSplashAdLoadSuccess() {
        handler.setAdSplashListener(object : GMSplashAdListener {
            override fun onAdShow() {
                // The show report carries the ad's network platform id, its rit id and preEcpm,
                // read from the loaded ad when the show happens.
                activity.onAdShow(
                    handler.adNetworkPlatformId,
                    handler.adNetworkRitId,
                    handler.preEcpm
                )
            }

            override fun onAdShowFail(error: AdError) = Unit
            override fun onAdClicked() = activity.setSplashAdvertClick(true)
            override fun onAdDismiss() = activity.performJumping()
            override fun onAdSkip() = activity.performJumping()
        })
        // The activity chooses the container; the ad is shown only when the activity invokes this
        // lambda.
        val action: (root: ViewGroup) -> Unit = { handler.showAd(it) }
        activity.performAdvertReturns(action)
    }
}
