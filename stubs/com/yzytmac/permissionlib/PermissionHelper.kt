// Stand-in for the permission library: the use-protocol dialog, the agreement flag and the runtime
// permission request of the permissions registered with setupPermissions.
package com.yzytmac.permissionlib

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

object PermissionHelper {
    private var permissions: List<String> = emptyList()

    @JvmStatic
    fun setupPermissions(permissions: List<String>, descriptions: List<Int>) {
        this.permissions = permissions
    }

    /** flag1 and flag2 are the library's display options; this stand-in shows one plain dialog. */
    @JvmStatic
    fun showUseProtocol(
        activity: Activity,
        flag1: Boolean,
        flag2: Boolean,
        disagree: () -> Unit,
        agree: () -> Unit,
        result: (List<String>, Boolean) -> Unit
    ) {
        AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage("请阅读并同意用户协议与隐私政策后使用本应用。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                activity.getSharedPreferences("permission_lib", Context.MODE_PRIVATE).edit()
                    .putBoolean("permission_agree", true).apply()
                agree()
                val denied = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
                if (denied.isNotEmpty()) activity.requestPermissions(denied.toTypedArray(), 1)
                result(denied, denied.isEmpty())
            }
            .setNegativeButton("不同意") { _, _ ->
                disagree()
                activity.finish()
            }
            .show()
    }
}
