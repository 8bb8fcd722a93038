/*
 * Receives the Toutiao splash load result for an AbstractSplashActivity. A non-null ad gets an
 * interaction listener, then is wrapped in TtSplashAction and handed to the activity to show. Skip
 * and time-over both lead to performJumping, and a timeout is ignored.
 */
package com.quamevo.libs.sdk

import android.view.View
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.quamevo.libs.LibConfig

/**
 * 穿山甲开屏广告回调
 */
internal class ToutiaoSplashListener(override val activity: AbstractSplashActivity) :
    SplashAdLoader<TTSplashAd>(activity), TTAdNative.SplashAdListener {

    override fun onSplashAdLoad(ad: TTSplashAd?) {
        // A null ad is only logged: this path neither hands the activity an action nor calls
        // onError.
        if (ad == null) {
            LibConfig.logError("获取到空的头条开屏广告！！")
            return
        }
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) = activity.setSplashAdvertClick(true)
            override fun onAdShow(view: View?, type: Int) = activity.onAdShow()
            override fun onAdSkip() = activity.performJumping()
            override fun onAdTimeOver() = activity.performJumping()
        })
        activity.performAdvertReturns(TtSplashAction(ad))
    }

    /**
     * The error code is dropped; only the message reaches the activity.
     */
    override fun onError(code: Int, message: String) = activity.onError(message)
    override fun onTimeout() = Unit
}
