package pkg

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import app.pkg.IntentQueries
import java.io.File

/** This app's own package info. */
val Context.appInfo: PackageInfo
    get() = IntentQueries.getPackageInfo(this, packageName, 0)

/** This app's label. */
val Context.appName: String
    get() = IntentQueries.getApplicationLabel(this).toString()

/** Package info read from an APK file, or null when it is no readable package. */
fun Context.packageArchiveInfo(apk: File): PackageInfo? = IntentQueries.getPackageArchiveInfo(this, apk)

/** The full (long) version code. */
val PackageInfo.verCode: Long
    get() = PackageInfoCompat.getLongVersionCode(this)
