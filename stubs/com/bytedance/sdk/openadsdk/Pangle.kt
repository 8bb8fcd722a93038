// Stand-in for the Pangle (Toutiao) ad SDK: a blank code id answers no-ad; an ad is one plain view
// that reports its show once attached; a click reports click then skip, a long click the dislike.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.view.View
import adstub.adView
import adstub.answer

class TTAdConfig(val appId: String, val appName: String)

object TTAdSdk {
    var config: TTAdConfig? = null
        private set

    fun init(context: Context, config: TTAdConfig) {
        this.config = config
    }

    fun getAdManager() = TTAdManager
}

object TTAdManager {
    fun createAdNative(context: Context) = TTAdNative(context)
}

class AdSlot(val codeId: String)

class TTAdNative(private val context: Context) {
    /**
     * The timeout is ignored and onTimeout is never called, whereas Pangle calls onTimeout when
     * the splash ad is not loaded within it.
     */
    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeout: Int) = answer {
        if (slot.codeId.isBlank()) listener.onError(40004, "no ad") else listener.onSplashAdLoad(TTSplashAd(context))
    }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = answer {
        if (slot.codeId.isBlank()) listener.onError(40004, "no ad") else listener.onNativeExpressAdLoad(listOf(TTNativeExpressAd(context)))
    }

    interface SplashAdListener {
        fun onSplashAdLoad(ad: TTSplashAd?)
        fun onError(code: Int, message: String)
        fun onTimeout()
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
    }
}

/** Calls shown once the view is attached to a window. */
private fun View.onAttached(shown: (View) -> Unit) = apply {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = shown(v)
        override fun onViewDetachedFromWindow(v: View) = Unit
    })
}

class TTSplashAd(context: Context) {
    private var listener: AdInteractionListener? = null
    val splashView: View = adView(context, { listener?.onAdClicked(splashView, 1); listener?.onAdSkip() })
        .onAttached { listener?.onAdShow(it, 1) }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }
}

class TTNativeExpressAd(context: Context) {
    private var listener: ExpressAdInteractionListener? = null
    private var dislike: TTAdDislike.DislikeInteractionCallback? = null
    val expressAdView: View = adView(context, { listener?.onAdClicked(expressAdView, 1) }, { dislike?.onSelected(0, "不感兴趣") })
        .onAttached { listener?.onAdShow(it, 1) }

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener) {
        this.listener = listener
    }

    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {
        dislike = callback
    }

    /**
     * Reports success at once with -1 and -2 as sizes, whereas Pangle renders asynchronously and
     * reports the rendered width and height.
     */
    fun render() = listener?.onRenderSuccess(expressAdView, -1f, -2f) ?: Unit

    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onRenderFail(view: View, message: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onSelected(position: Int, value: String)
    }
}
