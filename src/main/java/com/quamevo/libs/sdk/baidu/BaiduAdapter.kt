/*
 * Implements BaiduAdapterApi for the Baidu SDK; of its methods only initSdk acts on the SDK, and
 * the ad methods return without making any request.
 */
package com.quamevo.libs.sdk.baidu

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.baidu.mobads.sdk.api.AdView
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.quamevo.libs.ILibs

class BaiduAdapter : BaiduAdapterApi {
    override fun initSdk(application: Application, appId: String) {
        // A throwaway AdView built on the Application context serves only to register the app id;
        // the two permission flags after it let the SDK read the device ID and the installed app
        // list.
        AdView(application).setAppSid(appId)
        // 允许SDK读取设备ID
        MobadsPermissionSettings.setPermissionReadDeviceID(true)
        // 允许SDK获取应用列表
        MobadsPermissionSettings.setPermissionAppList(true)
    }

    /**
     * Neither success nor onFailure is invoked, so a caller waiting on them for a splash result
     * receives nothing.
     */
    override fun showSplashAd(
        activity: Activity,
        key: String,
        container: ViewGroup,
        success: ILibs.SdkSplashResult.() -> Unit,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // 空实现
    }

    override fun showInterstitialAd(
        activity: Activity,
        key: String,
        onOpened: (() -> Unit)?,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // 空实现
    }

    override fun loadInterstitialAd(
        host: Activity,
        key: String,
        onOpened: (() -> Unit)?,
        onClosed: ((Boolean) -> Unit)?,
        onFailure: ((Throwable) -> Unit)?
    ) {
        // 空实现
    }

    override fun loadRewardVideoAd(
        activity: Activity,
        key: String,
        muted: Boolean,
        verifyServer: Boolean,
        onReward: ((amount: Int, name: String, customData: String) -> Unit)?,
        onClose: ((complete: Boolean, rewarded: Boolean) -> Unit)?
    ): Boolean {
        // Reports true without requesting an ad, and neither onReward nor onClose is ever invoked.
        return true
    }
}
