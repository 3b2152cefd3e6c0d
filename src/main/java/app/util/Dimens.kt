package app.util

import android.util.ScreenMetrics
import kotlin.math.roundToInt

/**
 * Dimensions for views built in code. Every value is given in dp (sp for text) and converted to
 * pixels by the display density, through ScreenMetrics. Whole-pixel results are rounded.
 */
object Dimens {
    fun dp(dp: Int): Int = ScreenMetrics.dpToPx(dp.toFloat()).roundToInt()
    fun dpToPx(dp: Int): Int = dp(dp)
    fun dpi(dp: Int): Int = dp(dp)
    fun toDpInt(dp: Int): Int = dp(dp)

    fun dpFloat(dp: Int): Float = ScreenMetrics.dpToPx(dp.toFloat())
    fun dpf(dp: Int): Float = dpFloat(dp)
    fun dpToPxF(dp: Int): Float = dpFloat(dp)
    fun toDpFloat(dp: Int): Float = dpFloat(dp)

    val Int.dp: Int get() = dp(this)
    val Int.dpFloat: Float get() = dpFloat(this)

    fun sp(sp: Int): Int = ScreenMetrics.spToPx(sp.toFloat()).roundToInt()

    object DpConverter {
        fun dp(dp: Int): Int = Dimens.dp(dp)
        fun toPx(dp: Int): Int = Dimens.dp(dp)
        fun toPxFloat(dp: Int): Float = dpFloat(dp)
    }
}

fun Int.dpToPx(): Int = Dimens.dp(this)

fun Int.dpToPxFloat(): Float = Dimens.dpFloat(this)
