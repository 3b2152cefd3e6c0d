package app.pkg

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

/**
 * Label and icon of an installed application, loaded through the package manager.
 */
internal object AppResources {

    fun loadLabel(context: Context, applicationInfo: ApplicationInfo?): CharSequence =
        applicationInfo?.loadLabel(context.packageManager) ?: context.packageName

    fun loadIcon(context: Context, applicationInfo: ApplicationInfo?): Drawable =
        applicationInfo?.loadIcon(context.packageManager) ?: context.packageManager.defaultActivityIcon
}
