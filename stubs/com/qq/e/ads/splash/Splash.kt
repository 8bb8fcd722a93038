// Stand-in for the GDT splash ad: a blank position answers no-ad; the ad is one plain view that
// ticks for 5 s and is dismissed at the end, or on a click.
package com.qq.e.ads.splash

import android.app.Activity
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.ViewGroup
import adstub.adView
import adstub.answer
import com.qq.e.comm.util.AdError

/**
 * fetchDelay is ignored here, whereas the GDT SDK gives up with onNoAD once that delay passes
 * without an ad.
 */
class SplashAD(
    private val activity: Activity,
    private val posId: String,
    private val listener: SplashADListener,
    private val fetchDelay: Int
) {
    private var showIn: ViewGroup? = null

    fun fetchAdOnly() = answer {
        if (posId.isBlank()) {
            listener.onNoAD(AdError(5004, "no ad"))
        } else {
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L)
            showIn?.let(::showAd)
        }
    }

    fun fetchAndShowIn(container: ViewGroup) {
        showIn = container
        fetchAdOnly()
    }

    fun showAd(container: ViewGroup) {
        val ticker = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) = listener.onADTick(millisUntilFinished)
            override fun onFinish() {
                listener.onADTick(0)
                listener.onADDismissed()
            }
        }
        container.addView(adView(activity, { ticker.cancel(); listener.onADClicked(); listener.onADDismissed() }))
        listener.onADPresent()
        listener.onADExposure()
        ticker.start()
    }
}

interface SplashADListener {
    fun onADDismissed()
    fun onADClicked()
    fun onADTick(millis: Long)
    fun onADLoaded(expire: Long)
    fun onADExposure()
    fun onADPresent()
    fun onNoAD(error: AdError)
}
