// Stand-in for the GDT native ads: a blank position answers no-ad. A self-rendered ad is a title
// and no image; an express ad is one plain view whose long click closes it.
package com.qq.e.ads.nativ

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import adstub.adView
import adstub.answer
import com.qq.e.ads.cfg.BrowserType
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.comm.util.AdError

class NativeUnifiedAD(context: Context, private val posId: String, private val listener: NativeADUnifiedListener) {
    /**
     * These setters ignore their arguments, unlike the GDT SDK, which applies them to loading and
     * playback.
     */
    fun setVideoPlayPolicy(policy: Int) = Unit
    fun setVideoADContainerRender(render: Int) = Unit
    fun setMinVideoDuration(seconds: Int) = Unit
    fun setMaxVideoDuration(seconds: Int) = Unit
    fun setDownAPPConfirmPolicy(policy: DownAPPConfirmPolicy) = Unit
    fun setBrowserType(type: BrowserType) = Unit

    fun loadData(count: Int) = answer {
        if (posId.isBlank()) listener.onNoAD(AdError(5004, "no ad"))
        else listener.onADLoaded(List(count) { NativeUnifiedADData("广点通广告 $posId", "") })
    }
}

interface NativeADUnifiedListener {
    fun onADLoaded(ads: List<NativeUnifiedADData>)
    fun onNoAD(error: AdError)
}

class NativeUnifiedADData(val title: String, val imgUrl: String) {
    private var listener: NativeADEventListener? = null

    fun setNativeAdEventListener(listener: NativeADEventListener) {
        this.listener = listener
    }

    /** Clicks on clickViews go to the listener; the ad counts as exposed once bound. */
    fun bindAdToView(context: Context, container: View, clickViews: List<View>) {
        clickViews.forEach { it.setOnClickListener { listener?.onADClicked() } }
        listener?.onADExposed()
    }
}

interface NativeADEventListener {
    fun onADExposed()
    fun onADClicked()
}

class ADSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
    }
}

class NativeExpressAD(
    private val context: Context,
    size: ADSize,
    private val posId: String,
    private val listener: NativeExpressADListener
) {
    fun loadAD(count: Int) = answer {
        if (posId.isBlank()) listener.onNoAD(AdError(5004, "no ad"))
        else listener.onADLoaded(List(count) { NativeExpressADView(context, listener) })
    }

    interface NativeExpressADListener {
        fun onADLoaded(ads: List<NativeExpressADView>)
        fun onNoAD(error: AdError)
        fun onRenderSuccess(view: NativeExpressADView)
        fun onRenderFail(view: NativeExpressADView)
        fun onADExposure(view: NativeExpressADView)
        fun onADClicked(view: NativeExpressADView)
        fun onADClosed(view: NativeExpressADView)
    }
}

class NativeExpressADView(context: Context, private val listener: NativeExpressAD.NativeExpressADListener) :
    FrameLayout(context) {
    fun render() {
        addView(adView(context, { listener.onADClicked(this) }, { listener.onADClosed(this) }))
        // Render success and exposure are reported at once, whereas the GDT SDK renders
        // asynchronously and reports exposure when the view is shown.
        listener.onRenderSuccess(this)
        listener.onADExposure(this)
    }
}
