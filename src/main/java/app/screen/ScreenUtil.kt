package app.screen

import android.content.res.Resources
import android.util.ScreenMetrics
import app.context.ApplicationHolder
import app.util.Dimens

/**
 * Screen sizes, the status bar's height and the height of one-line controls, in pixels.
 */
object ScreenUtil {
    /** Height of the system status bar, 0 when the system defines none. */
    val statusBarHeight: Int
        @JvmName("statusBarHeightValue") get() = systemDimension("status_bar_height")

    fun statusBarHeight(): Int = statusBarHeight

    fun getStatusBarHeight(): Int = statusBarHeight

    fun screenHeight(): Int = ScreenMetrics.height


    fun screenWidth(): Int = ScreenMetrics.width

    /** Height of a one-line control: buttons, button bars and input fields. */
    fun height(): Int = Dimens.dp(48)

    fun getHeight(): Int = height()

    fun getInputHeight(): Int = height()

    /** Corner radius of the rounded buttons, in pixels. */
    fun defaultRadius(): Float = Dimens.dpFloat(24)

    private fun systemDimension(name: String): Int {
        val resources = ApplicationHolder.getApplication()?.resources ?: Resources.getSystem()
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id != 0) resources.getDimensionPixelSize(id) else 0
    }
}
