package app.tabs

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * JvmOverloads gives both the (Context) and (Context, AttributeSet) constructors that XML
 * inflation needs.
 */
open class PagerContainerLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
}
