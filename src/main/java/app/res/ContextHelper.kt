package app.res

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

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

    /** Sets the density to [densityDpi]; true when the configuration changed. */
    @JvmStatic
    fun fixDensity(config: Configuration, densityDpi: Int): Boolean {
        if (config.densityDpi == densityDpi) return false
        config.densityDpi = densityDpi
        return true
    }
}
