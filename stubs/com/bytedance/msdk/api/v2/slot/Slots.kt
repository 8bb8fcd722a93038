// Stand-in for the GroMore ad slot builders: they keep only what the stand-in ads read.
package com.bytedance.msdk.api.v2.slot

class GMAdSlotOption {
    class Builder {
        fun build() = GMAdSlotOption()
    }
}

object GMAdOptionUtil {
    fun getGMAdSlotGDTOption() = GMAdSlotOption.Builder()
    fun getGMAdSlotBaiduOption() = GMAdSlotOption.Builder()
}

class GMAdSlotRewardVideo {
    class Builder {
        /**
         * Each setter drops its argument and returns the builder; GroMore's builders keep these
         * values for the ad request.
         */
        fun setMuted(muted: Boolean) = this
        fun setVolume(volume: Float) = this
        fun setGMAdSlotGDTOption(option: GMAdSlotOption) = this
        fun setGMAdSlotBaiduOption(option: GMAdSlotOption) = this
        fun setRewardName(name: String) = this
        fun setRewardAmount(amount: Int) = this
        fun setUserID(userId: String?) = this
        fun setUseSurfaceView(use: Boolean) = this
        fun setOrientation(orientation: Int) = this
        fun build() = GMAdSlotRewardVideo()
    }
}

class GMAdSlotNative(val adCount: Int) {
    class Builder {
        private var count = 1
        fun setAdStyleType(type: Int) = this
        fun setImageAdSize(width: Int, height: Int) = this
        fun setAdCount(count: Int) = apply { this.count = count }
        fun build() = GMAdSlotNative(count)
    }
}
