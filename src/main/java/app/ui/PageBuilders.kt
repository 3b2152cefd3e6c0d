package app.ui

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.screen.ScreenUtil
import app.tabs.BaseLinearLayout
import app.tabs.BaseScrollView
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui2.ViewUtils
import app.util.Dimens

// Page builders of the settings and account screens.

/** A scroll view filling [parent] below the title bar; [block] fills it. */
fun createContentLayout(parent: PagerContainerLayout, block: (BaseScrollView) -> Unit): BaseScrollView {
    val scroll = BaseScrollView(ViewUtils.wrapContext(LayoutHelper.contextOf(parent), 0))
    LayoutHelper.addView(parent, scroll, scroll.layoutParams)
    scroll.isFillViewport = true
    block(scroll)
    scroll.layoutParams = FrameLayout.LayoutParams(-1, -1).apply { topMargin = ScreenUtil.statusBarHeight }
    return scroll
}

/** A plain full-width text button added to [parent]; [init] sets its text and click. */
fun createSimpleButton(parent: BaseLinearLayout, init: (TextView) -> Unit): TextView {
    val button = TextView(ViewUtils.wrapContext(LayoutHelper.contextOf(parent), 0))
    LayoutHelper.addView(parent, button, button.layoutParams)
    styleButton(button)
    init(button)
    return button
}

/** The same button, added to a frame page (placed by the caller at the bottom). */
fun PagerContainerLayout.createBottomButton(init: TextView.() -> Unit): TextView {
    val button = TextView(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, button, button.layoutParams)
    styleButton(button)
    button.init()
    return button
}

/** Lays the children out top to bottom with [spacing] pixels between them. */
fun LinearLayout.styleContainer(spacing: Int) {
    orientation = LinearLayout.VERTICAL
    dividerDrawable = GradientDrawable().apply { setSize(0, spacing) }
    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
}

private fun styleButton(button: TextView) {
    button.gravity = Gravity.CENTER
    button.textSize = 16f
    button.setTextColor(0xFF000000.toInt())
    button.background = GradientDrawable().apply {
        setColor(0xFFFFFFFF.toInt())
        cornerRadius = Dimens.dpFloat(8)
    }
}
