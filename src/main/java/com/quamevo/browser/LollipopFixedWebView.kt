package com.quamevo.browser

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView constructor(
    context: Context, attrs: AttributeSet? = null) : WebView(
    getFixedContext(context), attrs) {

    private companion object {
        // On API 21 and 22 the WebView gets a context built from a fresh Configuration.
        fun getFixedContext(context: Context): Context {
            return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) context.createConfigurationContext(Configuration()) else context
        }
    }
}
