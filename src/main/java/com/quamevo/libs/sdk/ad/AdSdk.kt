/*
 * Callback contract for one ad network: load a splash into a container, preload and show a reward
 * ad, and show an interstitial, with errors passed as Throwable.
 */
package com.quamevo.libs.sdk.ad

import android.app.Activity
import android.view.ViewGroup
import com.quamevo.libs.ILibs

interface AdSdk {
    fun loadSplash(activity: Activity, key: String, container: ViewGroup, success: (ILibs.SdkSplashResult) -> Unit, onError: ((Throwable) -> Unit)?)
    fun loadRewardAd(activity: Activity, key: String, onLoaded: (() -> Unit)?, onError: ((Throwable) -> Unit)?)
    fun showInterstitialAd(host: Activity, key: String, onClose: (() -> Unit)?, onResult: ((Boolean) -> Unit)?, onError: ((Throwable) -> Unit)?)
    fun showRewardAd(activity: Activity, key: String, finishAfterAd: Boolean, flag: Boolean, onShow: ((Int?, String, String) -> Unit)?, onClose: ((Boolean, Boolean) -> Unit)?): Boolean
}
