package app.items

import app.splash.BaseController
import app.tabs.PagerContainerLayout

/**
 * Root of the overlay router that MainActivity draws above its screens. It shows nothing and
 * takes no touches, so the screens underneath stay usable; dialogs and overlays are pushed on
 * top of it.
 */
class HomeItem : BaseController() {
    override fun createLayout(container: PagerContainerLayout) {}
}
