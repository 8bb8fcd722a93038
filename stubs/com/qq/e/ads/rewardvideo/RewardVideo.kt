// Stand-in for the GDT reward video: a blank position answers no-ad; the video is a plain view over
// the activity that completes and rewards after 5 s; a click on it closes it.
package com.qq.e.ads.rewardvideo

import android.app.Activity
import adstub.answer
import adstub.showFullScreen
import com.qq.e.comm.util.AdError

class RewardVideoAD(
    activity: Activity,
    private val posId: String,
    private val listener: RewardVideoADListener,
    volumeOn: Boolean
) {
    fun loadAD() = answer {
        if (posId.isBlank()) listener.onError(AdError(5004, "no ad")) else listener.onADLoad()
    }

    fun showAD(activity: Activity) {
        var closed = false
        showFullScreen(activity) { closed = true; listener.onADClose() }
        answer(5000) {
            // transId carries the position id here, not a per-reward transaction id as in the GDT
            // SDK.
            if (!closed) { listener.onVideoComplete(); listener.onReward(mapOf("transId" to posId)) }
        }
    }
}

interface RewardVideoADListener {
    fun onADLoad()
    fun onReward(extra: Map<String, Any>)
    fun onVideoComplete()
    fun onADClose()
    fun onError(error: AdError)
}
