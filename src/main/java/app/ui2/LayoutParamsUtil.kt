package app.ui2

import android.view.ViewGroup

/**
 * Margin setters for layout params built in code. All values are pixels.
 */
object LayoutParamsUtil {
    fun setMargin(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setAllMargins(margin)

    fun setMarginsAll(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setAllMargins(margin)

    fun setMarginsFrame(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setAllMargins(margin)

    fun setMarginsRecycler(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setAllMargins(margin)

    fun setHorizontalMargin(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setHorizontalMargin(margin)

    fun setMarginHorizontal(params: ViewGroup.MarginLayoutParams, margin: Int) = params.setHorizontalMargin(margin)

    fun setTopMargin(params: ViewGroup.MarginLayoutParams, margin: Int) {
        params.topMargin = margin
    }

    /** Sets the end margin, which follows the layout direction. */
    fun setMarginEnd(params: ViewGroup.MarginLayoutParams, margin: Int) {
        params.marginEnd = margin
    }
}
