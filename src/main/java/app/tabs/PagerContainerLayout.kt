/*
 * Provides a FrameLayout base whose lparams extension lets builder code attach
 * FrameLayout.LayoutParams to a child inline and keep chaining on that child.
 */
package app.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class PagerContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Sets FrameLayout params on a child built inside this layout.
     */
    fun <T : View> T.lparams(
        width: Int,
        height: Int,
        init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}
