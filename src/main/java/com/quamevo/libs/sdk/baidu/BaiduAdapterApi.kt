/*
 * Adapter contract with the same splash, interstitial and reward-video calls as TencentAdapterApi,
 * but with no native ads and no init result. success runs with the SdkSplashResult as its
 * receiver, and loadRewardVideoAd reports reward and close through callbacks and returns a
 * Boolean.
 */
package com.quamevo.libs.sdk.baidu

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.quamevo.libs.ILibs

interface BaiduAdapterApi {
    fun initSdk(application: Application, appId: String)
    fun showSplashAd(activity: Activity, key: String, container: ViewGroup, success: ILibs.SdkSplashResult.() -> Unit, onFailure: ((Throwable) -> Unit)?)
    fun showInterstitialAd(activity: Activity, key: String, onOpened: (() -> Unit)?, onFailure: ((Throwable) -> Unit)?)
    fun loadInterstitialAd(host: Activity, key: String, onOpened: (() -> Unit)?, onClosed: ((Boolean) -> Unit)?, onFailure: ((Throwable) -> Unit)?)
    fun loadRewardVideoAd(activity: Activity, key: String, muted: Boolean, verifyServer: Boolean, onReward: ((amount: Int, name: String, customData: String) -> Unit)?, onClose: ((complete: Boolean, rewarded: Boolean) -> Unit)?): Boolean
}
