/*
 * Relays a GDT full-screen interstitial's lifecycle to the caller's lambdas. Loading ends in
 * onADReceive, which attaches a media listener and then shows the ad on host. Opening and closing
 * go to onOpened and onClosed, and both a no-fill and a video playback error reach onFailure as an
 * AdvertLaunchException. videoCompleted is shared with TencentAdapter and set by the media
 * listener, so the value onClosed receives tells whether the video finished.
 */
package com.quamevo.libs.sdk.tencent

import android.app.Activity
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError
import com.quamevo.libs.sdk.AdvertLaunchException
import kotlin.jvm.internal.Ref

/**
 * ad is a holder that TencentAdapter fills after constructing this listener, so it is read through
 * element when needed rather than captured at construction.
 */
class TencentInterstitialListener internal constructor(
    private val onOpened: (() -> Unit)?,
    private val onClosed: ((Boolean) -> Unit)?,
    private val videoCompleted: Ref.BooleanRef,
    private val ad: Ref.ObjectRef<UnifiedInterstitialAD?>,
    private val onFailure: ((Throwable) -> Unit)?,
    private val host: Activity
) : UnifiedInterstitialADListener {
    /**
     * 全屏广告展开
     */
    override fun onADOpened() = onOpened?.invoke() ?: Unit

    /**
     * 全屏广告展示
     */
    override fun onADExposure() = Unit

    /**
     * 全屏广告点击
     */
    override fun onADClicked() = Unit

    /**
     * 全屏广告点击离开
     */
    override fun onADLeftApplication() = Unit

    /**
     * 全屏广告退出
     */
    override fun onADClosed() = onClosed?.invoke(videoCompleted.element) ?: Unit

    /**
     * 广告请求成功
     */
    override fun onADReceive() {
        // The safe calls skip both setup and showing if the holder is still empty; the media
        // listener is attached before showFullScreenAD is called.
        ad.element?.setMediaListener(object : UnifiedInterstitialMediaListener {
            override fun onVideoInit() = Unit
            override fun onVideoLoading() = Unit
            override fun onVideoReady(duration: Long) = Unit
            override fun onVideoStart() = Unit
            override fun onVideoPause() = Unit
            override fun onVideoError(error: AdError?) {
                // error may be null, in which case both the interpolated code and message read
                // null.
                onFailure?.invoke(
                    AdvertLaunchException(
                        "播放广点通全屏视频广告失败，SDK 反馈的错误码为：${error?.errorCode}，错误信息为：${error?.errorMsg}！！"
                    )
                )
            }
            override fun onVideoPageOpen() = Unit
            override fun onVideoPageClose() = Unit
            // Never reset here, so once the video completes the flag stays true for the rest of
            // this listener's life.
            override fun onVideoComplete() {
                videoCompleted.element = true
            }
        })
        ad.element?.showFullScreenAD(host)
    }

    /**
     * 全屏广告填充失败
     *
     * @param error 错误概述。
     */
    override fun onNoAD(error: AdError?) {
        onFailure?.invoke(
            AdvertLaunchException(
                "加载广点通全屏视频广告失败，SDK 反馈的错误码为：${error?.errorCode}，错误信息为：${error?.errorMsg}！！"
            )
        )
    }

    override fun onVideoCached() = Unit
    override fun onRenderSuccess() = Unit
    override fun onRenderFail() = Unit
}
