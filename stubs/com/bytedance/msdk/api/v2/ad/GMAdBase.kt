// Stand-in for what every GroMore ad reports of the network that served it.
package com.bytedance.msdk.api.v2.ad

abstract class GMAdBase(val adUnitId: String) {
    /**
     * Always 1 here, whatever the unit; GroMore reports the network that actually served the ad.
     */
    val adNetworkPlatformId = 1
    val adNetworkRitId = adUnitId
    val preEcpm = "0"
    var isReady = false
        protected set
    val adLoadInfoList: List<String> get() = listOf("$adNetworkPlatformId:$adUnitId")
}
