package app.pkg

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import app.intents.AndroidUtils
import app.intents.IntentUtils
import java.io.File

/**
 * Package-manager queries about this and other installed packages, and the APK installer intent.
 */
object IntentQueries {

    @JvmStatic
    fun getPackageInfo(context: Context, packageName: String, flags: Int): PackageInfo =
        context.packageManager.getPackageInfo(packageName, flags)

    @JvmStatic
    fun getFirstInstallTime(packageInfo: PackageInfo): Long = packageInfo.firstInstallTime

    @JvmStatic
    fun isDebuggable(applicationInfo: ApplicationInfo?): Boolean =
        applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @JvmStatic
    fun getApplicationLabel(context: Context): CharSequence =
        context.packageManager.getApplicationLabel(context.applicationInfo)

    @JvmStatic
    fun queryActivities(context: Context, intent: Intent, flags: Int): List<ResolveInfo> =
        context.packageManager.queryIntentActivities(intent, flags)

    /**
     * From API 26 an app may install packages only with the "install unknown apps" permission.
     */
    @JvmStatic
    fun canInstallPackages(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    /**
     * Asks the system installer to install the APK. False when the file is missing or no installer
     * could be started.
     */
    @JvmStatic
    fun tryInstall(context: Context, apk: File): Boolean {
        val intent = IntentUtils.installApkIntent(context, apk) ?: return false
        return AndroidUtils.startActivitySafely(context, intent, null)
    }

    @JvmStatic
    fun getPackageArchiveInfo(context: Context, apk: File, flags: Int = 0): PackageInfo? =
        context.packageManager.getPackageArchiveInfo(apk.absolutePath, flags)

}
