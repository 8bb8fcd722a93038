/*
 * Base splash activity. onCreate starts a splash load from one SDK, chosen by the first true flag
 * among mobrain, gdt and toutiao, along with a CountDownTimer of timeout ms. The SDK listeners
 * call back into the public methods: onAdShow stops the countdown, onError and the timer's end
 * call performJumping, and a recorded click makes the return to this activity jump. The jumped
 * flag lets performJumping start the target activity only once, however many of these paths fire.
 */
package com.quamevo.libs.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.ads.splash.SplashAD
import com.quamevo.libs.LibConfig

/**
 * Splash screen: loads the splash advert of codeId with the first SDK whose flag is set and moves
 * on to jumpClass when the ad is done, fails, or the countdown of timeout ms runs out first.
 */
abstract class AbstractSplashActivity(
    private val codeId: String,
    private val jumpClass: Class<out Activity>,
    private val mobrain: Boolean,
    private val gdt: Boolean,
    private val toutiao: Boolean,
    private val timeout: Long,
    private val interval: Long
) : Activity() {
    private var countDown: CountDownTimer? = null
    private var advertClicked = false
    private var jumped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCountingDown()
    }

    override fun onResume() {
        super.onResume()
        // Back from the page the clicked advert opened.
        if (advertClicked) performJumping()
    }

    protected open fun onCountingDown() {
        when {
            // Only the first true flag loads an ad; with all flags false nothing loads and only
            // the timer moves on.
            mobrain -> MediationSplashListener(this).apply {
                handler = GMSplashAd(this@AbstractSplashActivity, codeId)
                handler.loadAd(this)
            }
            gdt -> GdtSplashListener(this).apply {
                handler = SplashAD(this@AbstractSplashActivity, codeId, this, timeout.toInt())
                // fetchAdOnly loads the ad without showing it.
                handler.fetchAdOnly()
            }
            toutiao -> TTAdSdk.getAdManager().createAdNative(this)
                .loadSplashAd(AdSlot(codeId), ToutiaoSplashListener(this), timeout.toInt())
        }
        // If onAdShow never cancels it, onFinish jumps after timeout ms.
        countDown = object : CountDownTimer(timeout, interval) {
            // interval only sets how often onTick runs, and onTick does nothing.
            override fun onTick(millisUntilFinished: Long) = Unit
            override fun onFinish() = performJumping()
        }.start()
    }

    /**
     * Gives action the activity's content view, for example through GdtSplashAdAction or
     * TtSplashAction.
     */
    fun performAdvertReturns(action: (root: ViewGroup) -> Unit) {
        action(findViewById<View>(android.R.id.content) as ViewGroup)
    }

    fun onAdShow(adNetworkPlatformId: Int? = null, adNetworkRitId: String? = null, preEcpm: String? = null) {
        LibConfig.logDebug("splash shown $adNetworkPlatformId $adNetworkRitId $preEcpm")
        // Cancelled so the timeout no longer cuts short an ad that is showing.
        countDown?.cancel()
    }

    fun setSplashAdvertClick(clicked: Boolean) {
        advertClicked = clicked
    }

    fun onError(message: String) {
        LibConfig.logError(message)
        performJumping()
    }

    fun performJumping() {
        if (jumped) return
        jumped = true
        countDown?.cancel()
        startActivity(Intent(this, jumpClass))
        finish()
    }
}
