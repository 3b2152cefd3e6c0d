package app.pager

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import app.util.Dimens

/**
 * The view of one bottom tab: its icon above its title, coloured when the tab is selected.
 */
class TabItemView(context: Context) : FrameLayout(context) {
    val tabView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 12f
        compoundDrawablePadding = Dimens.dp(2)
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(0xFFDC00FF.toInt(), 0xFF999999.toInt())
            )
        )
    }

    init {
        addView(tabView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
