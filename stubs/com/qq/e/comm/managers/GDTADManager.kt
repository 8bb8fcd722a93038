// Stand-in for the GDT SDK's entry point: keeps the app id it was initialised with.
package com.qq.e.comm.managers

import android.content.Context

class GDTADManager private constructor() {
    var appId: String? = null
        private set

    fun initWith(context: Context, appId: String): Boolean {
        this.appId = appId
        return appId.isNotBlank()
    }

    companion object {
        private val instance = GDTADManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
