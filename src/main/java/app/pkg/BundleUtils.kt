package app.pkg

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * The meta-data of an app's <application> in its manifest.
 */
object BundleUtils {
    /**
     * An empty bundle when the package is unknown or declares no meta-data.
     */
    @JvmStatic
    fun getMetaData(context: Context, packageName: String): Bundle = try {
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        Bundle()
    }
}

/**
 * The meta-data of this app.
 */
fun getMetaData(context: Context): Bundle? = BundleUtils.getMetaData(context, context.packageName)
