// Stand-in for the GDT full-screen video: a blank position answers no-ad; the video is a plain view
// over the activity that completes after 5 s; a click on it closes it.
package com.qq.e.ads.interstitial2

import android.app.Activity
import adstub.answer
import adstub.showFullScreen
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.comm.util.AdError

class UnifiedInterstitialAD(
    private val activity: Activity,
    private val posId: String,
    private val listener: UnifiedInterstitialADListener
) {
    private var media: UnifiedInterstitialMediaListener? = null

    /**
     * These setters ignore their arguments, whereas the GDT SDK applies them to the video it
     * loads.
     */
    fun setVideoPlayPolicy(policy: Int) = Unit
    fun setVideoOption(option: VideoOption) = Unit
    fun setMinVideoDuration(seconds: Int) = Unit
    fun setMaxVideoDuration(seconds: Int) = Unit

    fun loadFullScreenAD() = answer {
        if (posId.isBlank()) listener.onNoAD(AdError(5004, "no ad")) else listener.onADReceive()
    }

    fun setMediaListener(listener: UnifiedInterstitialMediaListener) {
        media = listener
    }

    fun showFullScreenAD(activity: Activity) {
        var closed = false
        showFullScreen(activity) { closed = true; listener.onADClicked(); listener.onADClosed() }
        listener.onADOpened()
        listener.onADExposure()
        media?.onVideoStart()
        answer(5000) { if (!closed) media?.onVideoComplete() }
    }
}

interface UnifiedInterstitialADListener {
    fun onADOpened()
    fun onADExposure()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADClosed()
    fun onADReceive()
    fun onNoAD(error: AdError?)
    fun onVideoCached()
    fun onRenderSuccess()
    fun onRenderFail()
}

interface UnifiedInterstitialMediaListener {
    fun onVideoInit()
    fun onVideoLoading()
    fun onVideoReady(duration: Long)
    fun onVideoStart()
    fun onVideoPause()
    fun onVideoError(error: AdError?)
    fun onVideoPageOpen()
    fun onVideoPageClose()
    fun onVideoComplete()
}
