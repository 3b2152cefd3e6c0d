package android.app

import android.content.Context

/** PermissionUtils under the short name its Kotlin callers use (n_2.a). */
object n_2 {
    fun a(context: Context, permission: String): Boolean = PermissionUtils.hasPermission(context, permission)
}
