// Stand-in for the GroMore reward video: a blank ad unit answers no-ad; the video is a plain view
// over the activity that completes and rewards after 5 s; a click on it closes it.
package com.bytedance.msdk.api.v2.ad.reward

import android.app.Activity
import adstub.answer
import adstub.showFullScreen
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.GMAdBase
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo

class GMRewardAd(activity: Activity, adUnitId: String) : GMAdBase(adUnitId) {
    private var listener: GMRewardedAdListener? = null

    /**
     * The slot is ignored, so its mute, volume and reward settings change nothing here, unlike
     * GroMore, which sends them with the ad request.
     */
    fun loadAd(slot: GMAdSlotRewardVideo, callback: GMRewardedAdLoadCallback) = answer {
        if (adUnitId.isBlank()) {
            callback.onRewardVideoLoadFail(AdError(20001, "no ad"))
        } else {
            isReady = true
            callback.onRewardVideoAdLoad()
            callback.onRewardVideoCached()
        }
    }

    fun setRewardAdListener(listener: GMRewardedAdListener) {
        this.listener = listener
    }

    fun showRewardAd(activity: Activity) {
        isReady = false
        var closed = false
        showFullScreen(activity) { closed = true; listener?.onRewardClick(); listener?.onRewardedAdClosed() }
        listener?.onRewardedAdShow()
        answer(5000) {
            if (!closed) { listener?.onVideoComplete(); listener?.onRewardVerify(RewardItem(3f, "reward")) }
        }
    }
}

interface GMRewardedAdListener {
    fun onRewardVerify(rewardItem: RewardItem)
    fun onRewardedAdShow()
    fun onRewardedAdShowFail(adError: AdError)
    fun onRewardClick()
    fun onVideoComplete()
    fun onVideoError()
    fun onRewardedAdClosed()
    fun onSkippedVideo()
}

interface GMRewardedAdLoadCallback {
    fun onRewardVideoAdLoad()
    fun onRewardVideoLoadFail(adError: AdError)
    fun onRewardVideoCached()
}
