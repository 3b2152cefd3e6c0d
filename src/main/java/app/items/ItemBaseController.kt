package app.items

import app.splash.BaseController
import app.tabs.PagerContainerLayout

/**
 * A screen laid over the current one: a dimmed full-screen backdrop whose content buildContent
 * adds. dismiss() takes it away again.
 */
abstract class ItemBaseController : BaseController() {

    protected abstract fun buildContent(container: PagerContainerLayout)

    override fun createLayout(container: PagerContainerLayout) {
        container.setBackgroundColor(0x99000000.toInt())
        buildContent(container)
    }

    fun dismiss() {
        goBack()
    }
}
