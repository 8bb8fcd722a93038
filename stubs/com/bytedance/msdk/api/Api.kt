// Stand-in for the GroMore SDK's error and dislike types (not served anywhere this project reaches).
package com.bytedance.msdk.api

class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

interface TTDislikeCallback {
    fun onRefuse()
    fun onShow()
    fun onSelected(position: Int, value: String?)
    fun onCancel()
}
