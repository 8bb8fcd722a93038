// Stand-in for the Baidu ad SDK's settings that BaiduAdapter.initSdk makes; no ad is ever served.
package com.baidu.mobads.sdk.api

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    fun setAppSid(appSid: String) = Unit
}

object MobadsPermissionSettings {
    fun setPermissionReadDeviceID(allow: Boolean) = Unit
    fun setPermissionAppList(allow: Boolean) = Unit
}
