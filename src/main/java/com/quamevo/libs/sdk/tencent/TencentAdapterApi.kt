/*
 * Adapter contract for the GDT SDK: init, splash, interstitial, reward video and native ads.
 * loadNativeAds is the only suspending call, so a coroutine caller such as
 * Libs.loadNativeImgAdvert gets the ads back directly. The other calls report through callbacks,
 * and splash results arrive as the receiver of success.
 */
package com.quamevo.libs.sdk.tencent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.quamevo.libs.ILibs

interface TencentAdapterApi {
    fun initSdk(application: Application, appId: String): Boolean
    fun showSplashAd(activity: Activity, key: String, container: ViewGroup, success: ILibs.SdkSplashResult.() -> Unit, onFailure: ((Throwable) -> Unit)?)
    fun showInterstitialAd(activity: Activity, key: String, onOpened: (() -> Unit)?, onFailure: ((Throwable) -> Unit)?)
    fun loadInterstitialAd(host: Activity, key: String, onOpened: (() -> Unit)?, onClosed: ((Boolean) -> Unit)?, onFailure: ((Throwable) -> Unit)?)
    fun loadRewardVideoAd(activity: Activity, key: String, muted: Boolean, verifyServer: Boolean, onReward: ((amount: Int, name: String, customData: String) -> Unit)?, onClose: ((complete: Boolean, rewarded: Boolean) -> Unit)?): Boolean
    suspend fun loadNativeAds(context: Context, posId: String, count: Int): Array<out NativeUnifiedADData>
}
