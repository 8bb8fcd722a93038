// Stand-in for androidx.core's ContextCompat: the one call LibConfig makes, handed on to Context.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
