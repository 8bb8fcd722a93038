// Stand-in for the GroMore SDK's entry point: keeps the configuration it was initialised with.
package com.bytedance.msdk.api.v2

import android.content.Context

class GMAdConfig(val appId: String, val appName: String, val debug: Boolean)

object GMMediationAdSdk {
    var config: GMAdConfig? = null

    /**
     * Only records config here, whereas GroMore's initialize starts its mediation SDK.
     */
    fun initialize(context: Context, config: GMAdConfig) {
        this.config = config
    }
}
