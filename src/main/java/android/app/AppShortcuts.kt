package android.app

import android.content.Context
import androidx.core.app.ShareCompat

// The short top-level names the speed-up screen calls: a = PermissionUtils.hasPermission,
// b = createShareTextIntent (ShareUtils.kt), g = NotificationChannelUtils.areNotificationsEnabled2.

fun a(context: Context, permission: String): Boolean = PermissionUtils.hasPermission(context, permission)

fun b(context: Context, chooserTitle: String, text: String): ShareCompat.IntentBuilder =
    createShareTextIntent(context, chooserTitle, text)

fun g(context: Context): Boolean = NotificationChannelUtils.areNotificationsEnabled2(context)
