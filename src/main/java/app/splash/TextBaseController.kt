/*
 * Base for pages topped by a white title bar. createLayout calls the subclass's buildLayout first,
 * then buildContent, so the bar is added after the page's own views. getTitleText loads the string
 * for getTitleResId by default and gives null when the id is 0, which is the default. buildContent
 * then shows an empty string. The bar's text button calls goBack and is kept for getTextView.
 */
package app.splash

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.ui.createTextButton
import app.ui2.ViewUtils
import com.bluelinelabs.conductor.getStringResource
import app.screen.ScreenUtil

abstract class TextBaseController protected constructor() : BaseController() {
    private var textView: TextView? = null

    override fun createLayout(layout: PagerContainerLayout) {
        buildLayout(layout)
        buildContent(layout)
    }

    protected abstract fun buildLayout(layout: PagerContainerLayout)

    protected open fun getTitleText(): CharSequence? {
        val resId = getTitleResId()
        return if (resId == 0) null else {
            getStringResource(resId)
        }
    }

    protected open fun getTitleResId(): Int {
        return 0
    }

    protected fun getTextView(): TextView? {
        return textView
    }

    protected open fun buildContent(layout: PagerContainerLayout) {
        ViewFactories.frameLayoutFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(layout), 0)).also {
            LayoutHelper.addChild(layout, it, it.layoutParams)
            ViewUtils.setBackgroundColorIfNotNull(it, Color.WHITE)
            textView = it.createTextButton(getTitleText() ?: "", false) { goBack() }
            // Width -1 matches the parent; the height is the status bar's, so the title bar does not
            // cover the page below it.
            it.layoutParams = FrameLayout.LayoutParams(-1, ScreenUtil.statusBarHeight)
        }
    }
}
