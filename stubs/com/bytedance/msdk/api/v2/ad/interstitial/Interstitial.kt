// Stand-in for the GroMore interstitial types that AdManager's listeners name.
package com.bytedance.msdk.api.v2.ad.interstitial

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMAdBase

/**
 * Declares no load or show calls, unlike the SDK's interstitial ad.
 */
abstract class GMInterstitialAd(adUnitId: String) : GMAdBase(adUnitId)

interface GMInterstitialAdListener {
    fun onInterstitialAdClick()
    fun onInterstitialClosed()
    fun onAdOpened()
    fun onInterstitialShow()
    fun onInterstitialShowFail(error: AdError)
    fun onAdLeftApplication()
}

interface GMInterstitialAdLoadCallback {
    fun onInterstitialLoad()
    fun onInterstitialLoadFail(adError: AdError)
}
