package app.res

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics

/** 资源读取与配置修正。 */
object ContextHelper {

    @JvmStatic
    fun getText(context: Context, resId: Int): CharSequence = context.getText(resId)

    @JvmStatic
    fun getString(context: Context, resId: Int): String = context.getString(resId)

    /** The screen density in dpi of [resources]. */
    @JvmStatic
    fun densityOf(resources: Resources): Int = resources.displayMetrics.densityDpi

    /** Sets the font scale to [scale]; true when the configuration changed. */
    @JvmStatic
    fun fixFontScale(config: Configuration, scale: Float): Boolean {
        if (config.fontScale == scale) return false
        config.fontScale = scale
        return true
    }

    /**
     * Scales the density so the screen is [widthDp] dp wide, whatever its pixel width (layouts are
     * drawn for that width); true when the configuration changed.
     */
    @JvmStatic
    fun fixDensity(config: Configuration, widthDp: Int): Boolean {
        val density = config.densityDpi
        if (density <= 0 || config.screenWidthDp <= 0 || widthDp <= 0) return false
        val widthPx = config.screenWidthDp * density / DisplayMetrics.DENSITY_DEFAULT
        val targetDensity = widthPx * DisplayMetrics.DENSITY_DEFAULT / widthDp
        if (targetDensity <= 0 || targetDensity == density) return false
        config.densityDpi = targetDensity
        config.screenWidthDp = widthDp
        config.screenHeightDp = config.screenHeightDp * density / targetDensity
        config.smallestScreenWidthDp = config.smallestScreenWidthDp * density / targetDensity
        return true
    }
}
