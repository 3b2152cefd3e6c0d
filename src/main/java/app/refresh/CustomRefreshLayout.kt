package app.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The JvmOverloads constructors allow both code and XML inflation, where attrs is supplied.
 */
open class CustomRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SmartRefreshLayout(context, attrs) {
    // Gives the view refresh layout params of the given size
    fun View.applyParams(width: Int, height: Int): View {
        // This replaces any existing layout params.
        layoutParams = SmartRefreshLayout.LayoutParams(/* width = */ width, /* height = */ height)
        return this
    }
}
