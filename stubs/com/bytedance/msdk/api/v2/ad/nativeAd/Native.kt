// Stand-in for the GroMore native express ad: a blank ad unit answers no-ad; the rendered ad is one
// plain view whose long click is the user's dislike.
package com.bytedance.msdk.api.v2.ad.nativeAd

import android.app.Activity
import android.content.Context
import android.view.View
import adstub.adView
import adstub.answer
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.TTDislikeCallback
import com.bytedance.msdk.api.v2.ad.GMAdBase
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative

class GMUnifiedNativeAd(private val context: Context, private val adUnitId: String) {
    fun loadAd(slot: GMAdSlotNative, callback: GMNativeAdLoadCallback) = answer {
        if (adUnitId.isBlank()) callback.onAdLoadedFail(AdError(20001, "no ad"))
        else callback.onAdLoaded(MutableList(slot.adCount) { GMNativeAd(context, adUnitId) })
    }
}

class GMNativeAd(private val context: Context, adUnitId: String) : GMAdBase(adUnitId) {
    private var listener: GMNativeExpressAdListener? = null
    private var dislike: TTDislikeCallback? = null
    var expressView: View? = null
        private set

    fun setNativeAdListener(listener: GMNativeExpressAdListener) {
        this.listener = listener
    }

    fun hasDislike() = true

    fun setDislikeCallback(activity: Activity?, callback: TTDislikeCallback) {
        dislike = callback
    }

    /**
     * Builds the view, then reports render success and show at once; GroMore reports onAdShow only
     * when the ad is actually displayed.
     */
    fun render() {
        expressView = adView(context, { listener?.onAdClick() }, { dislike?.onSelected(0, "不感兴趣") })
        listener?.onRenderSuccess(-1f, -2f)
        listener?.onAdShow()
    }
}

interface GMNativeExpressAdListener {
    fun onRenderSuccess(width: Float, height: Float)
    fun onRenderFail(view: View?, message: String, errorCode: Int)
    fun onAdShow()
    fun onAdClick()
}

interface GMNativeAdLoadCallback {
    fun onAdLoadedFail(adError: AdError)
    fun onAdLoaded(adList: MutableList<GMNativeAd>)
}
