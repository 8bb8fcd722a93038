// Stand-in for the Kuaishou ad SDK: a position id of 0 or less answers no-ad. A feed ad is one plain
// view (long click: dislike); a reward video is a plain view over the activity that completes and
// rewards after 5 s; a click on it closes it.
package com.kwad.sdk.api

import android.app.Activity
import android.content.Context
import android.view.View
import adstub.adView
import adstub.answer
import adstub.showFullScreen

class KsScene(val posId: Long)

object KsAdSDK {
    private val loadManager = KsLoadManager()

    fun getLoadManager() = loadManager
}

class KsLoadManager {
    fun loadConfigFeed(scene: KsScene, listener: FeedAdListener) = answer {
        if (scene.posId <= 0) listener.onError(40003, "no ad") else listener.onFeedAdLoad(listOf(KsFeedAd()))
    }

    fun loadRewardVideoAd(scene: KsScene, listener: RewardVideoAdListener) = answer {
        if (scene.posId <= 0) listener.onError(40003, "no ad") else listener.onRewardVideoAdLoad(listOf(KsRewardVideoAd()))
    }

    interface FeedAdListener {
        fun onError(code: Int, message: String)
        fun onFeedAdLoad(ads: List<KsFeedAd>?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(ads: List<KsRewardVideoAd>?)
    }
}

class KsFeedAd {
    private var listener: AdInteractionListener? = null

    fun setAdInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    fun getFeedView(context: Context): View {
        // Show is reported as soon as the view is built, before it is on screen, whereas the
        // Kuaishou SDK reports it on display.
        listener?.onAdShow()
        return adView(context, { listener?.onAdClicked() }, { listener?.onDislikeClicked() })
    }

    interface AdInteractionListener {
        fun onAdClicked()
        fun onAdShow()
        fun onDislikeClicked()
    }
}

class KsRewardVideoAd {
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        var closed = false
        showFullScreen(activity) { closed = true; listener?.onPageDismiss() }
        answer(5000) {
            if (!closed) { listener?.onVideoPlayEnd(); listener?.onRewardVerify() }
        }
    }

    interface RewardAdInteractionListener {
        fun onPageDismiss()
        fun onVideoPlayEnd()
        fun onRewardVerify()
    }
}
