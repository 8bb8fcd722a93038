// Stand-in for the GroMore full-screen video types that AdManager's listeners name.
package com.bytedance.msdk.api.v2.ad.fullvideo

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMAdBase

/**
 * Declares no load or show calls, unlike the SDK's full-video ad.
 */
abstract class GMFullVideoAd(adUnitId: String) : GMAdBase(adUnitId)

interface GMFullVideoAdListener {
    fun onFullVideoAdShow()
    fun onFullVideoAdShowFail(adError: AdError)
    fun onFullVideoAdClick()
    fun onFullVideoAdClosed()
    fun onVideoComplete()
    fun onVideoError()
    fun onSkippedVideo()
}

interface GMFullVideoAdLoadCallback {
    fun onFullVideoAdLoad()
    fun onFullVideoLoadFail(adError: AdError)
    fun onFullVideoCached()
}
