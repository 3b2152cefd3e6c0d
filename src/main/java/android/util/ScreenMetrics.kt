/*
 * Reads screen size and density from DisplayMetrics, the application's by default; the companion
 * object is a shared instance.
 */
package android.util

import app.context.ApplicationHolder

abstract class ScreenMetrics(private val metrics: DisplayMetrics = ApplicationHolder.getApplication().resources.displayMetrics) {
    val height get() = metrics.heightPixels
    val width get() = metrics.widthPixels

    /**
     * Computed once on first access, unlike height and width, which are read each time.
     */
    val aspectRatio by lazy { width.toFloat() / height }

    fun dpToPx(dp: Float) = metrics.density * dp
    fun spToPx(sp: Float) = metrics.scaledDensity * sp

    companion object: ScreenMetrics()
}
