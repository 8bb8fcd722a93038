// Stand-in for the GroMore splash ad: a blank ad unit answers no-ad; the ad is one plain view.
package com.bytedance.msdk.api.v2.ad.splash

import android.app.Activity
import android.view.ViewGroup
import adstub.adView
import adstub.answer
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMAdBase

class GMSplashAd(private val activity: Activity, adUnitId: String) : GMAdBase(adUnitId) {
    private var listener: GMSplashAdListener? = null

    /**
     * Unlike the SDK, no ad is fetched: a blank ad unit fails, any other succeeds, and
     * onAdLoadTimeout never comes.
     */
    fun loadAd(callback: GMSplashAdLoadCallback) = answer {
        if (adUnitId.isBlank()) callback.onSplashAdLoadFail(AdError(20001, "no ad")) else callback.onSplashAdLoadSuccess()
    }

    fun setAdSplashListener(listener: GMSplashAdListener) {
        this.listener = listener
    }

    fun showAd(container: ViewGroup) {
        container.addView(adView(activity, { listener?.onAdClicked(); listener?.onAdDismiss() }))
        listener?.onAdShow()
    }
}

interface GMSplashAdListener {
    fun onAdShow()
    fun onAdShowFail(error: AdError)
    fun onAdClicked()
    fun onAdDismiss()
    fun onAdSkip()
}

interface GMSplashAdLoadCallback {
    fun onAdLoadTimeout()
    fun onSplashAdLoadFail(error: AdError)
    fun onSplashAdLoadSuccess()
}
