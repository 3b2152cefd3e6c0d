/*
 * Looks up an installed package's PackageInfo once, when an instance is built, and exposes its
 * fields as lazy properties that are each computed on first read and then cached. Label and icon
 * go through AppResources, and install time and the debuggable check go through IntentQueries.
 * DEFAULT describes the application's own package with flags 0.
 */
package app.pkg

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import app.context.ApplicationHolder

/**
 * Information about an installed application package, resolved lazily
 */
internal abstract class AppInfo(
        context: Context = ApplicationHolder.getApplication(),
        packageName: String = context.packageName,
        flags: Int = 0
) {
    private val context: Context = context.applicationContext
    /**
     * This lookup runs in the constructor, so its cost and any exception come at creation rather
     * than at first property access.
     */
    private val packageInfo: PackageInfo = IntentQueries.getPackageInfo(this.context, packageName, flags)

    val label: CharSequence by lazy {
        AppResources.loadLabel(this.context, packageInfo.applicationInfo)
    }
    val drawable: Drawable by lazy {
        AppResources.loadIcon(this.context, packageInfo.applicationInfo)
    }
    val labelRes: Int by lazy{
        // The !! here and in the other applicationInfo reads throws NullPointerException if the
        // PackageInfo has no applicationInfo.
        packageInfo.applicationInfo!!.labelRes
    }
    val iconRes: Int by lazy{
        packageInfo.applicationInfo!!.icon
    }
    val className: String? by lazy{
        packageInfo.applicationInfo!!.className
    }
    val processName: String by lazy{
        packageInfo.applicationInfo!!.processName
    }
    val lastUpdateTime: Long by lazy{
        packageInfo.lastUpdateTime
    }
    val minSdkVersion: Int by lazy{
        packageInfo.applicationInfo!!.minSdkVersion
    }
    val packageName: String by lazy{
        packageInfo.packageName
    }
    val sharedUserId: String? by lazy{
        packageInfo.sharedUserId
    }
    /**
     * With the default flags of 0, Android leaves this null, so signatures must be requested
     * through flags.
     */
    val signatures: Array<Signature>? by lazy{
        packageInfo.signatures
    }
    val targetSdkVersion: Int by lazy{
        packageInfo.applicationInfo!!.targetSdkVersion
    }
    val uid: Int by lazy{
        packageInfo.applicationInfo!!.uid
    }
    val versionCode: Int by lazy{
        packageInfo.versionCode
    }
    val firstInstallTime: Long by lazy{
        IntentQueries.getFirstInstallTime(packageInfo)
    }
    val versionName: String? by lazy{
        packageInfo.versionName
    }
    val debuggable: Boolean by lazy{
        IntentQueries.isDebuggable(packageInfo.applicationInfo)
    }

    companion object DEFAULT : AppInfo()
}
