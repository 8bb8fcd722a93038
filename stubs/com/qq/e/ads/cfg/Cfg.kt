// Stand-in for the GDT SDK's options; the stand-in ads play no video, so they keep none of them.
package com.qq.e.ads.cfg

enum class BrowserType { Default }

enum class DownAPPConfirmPolicy { NOConfirm }

class VideoOption {
    class Builder {
        fun setAutoPlayMuted(muted: Boolean) = this
        fun setNeedProgressBar(need: Boolean) = this
        fun setEnableUserControl(enable: Boolean) = this
        fun setAutoPlayPolicy(policy: Int) = this
        fun setEnableDetailPage(enable: Boolean) = this
        fun setDetailPageMuted(muted: Boolean) = this
        fun build() = VideoOption()
    }
}
