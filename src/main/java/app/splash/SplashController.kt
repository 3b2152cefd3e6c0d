/*
 * Builds the splash layout and refreshes subscriptions while it shows. createLayout adds two image
 * views to the container. The first is a slogan image, centered vertically with 55 dp side margins
 * and 66 dp below it. The second is a 74 by 100 dp logo pinned bottom-center, 50 dp above the
 * edge. The base controller calls initialize on the first bind, and the routing delay waits for
 * it.
 */
package app.splash

import android.view.Gravity
import android.widget.FrameLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.SubscriptionRepository
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.xc.nsla.R
import app.util.Dimens

class SplashController : BaseSplashController() {
    override fun createLayout(layout: PagerContainerLayout) {
        layout.apply {
            ViewFactories.imageViewFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(layout), 0)).also {
                // The child is added before its layout params are set below, so the assignment
                // after it replaces whatever params addChild used.
                LayoutHelper.addChild(layout, it, it.layoutParams)
                it.setImageDrawable(null)
                it.adjustViewBounds = true
                it.setImageResource(R.drawable.slogan_startup)
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With adjustViewBounds set, the height
                // follows the image's aspect ratio at the margined full width.
                it.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    LayoutParamsUtil.setHorizontalMargin(this, Dimens.dp(55))
                    bottomMargin = Dimens.dp(66)
                }
            }
            ViewFactories.imageViewFactory().invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(layout), 0)).also {
                LayoutHelper.addChild(layout, it, it.layoutParams)
                it.setImageDrawable(null)
                it.setImageResource(R.drawable.logo_startup)
                it.layoutParams = FrameLayout.LayoutParams(Dimens.dp(74), Dimens.dp(100)).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    bottomMargin = Dimens.dp(50)
                }
            }
        }
    }

    override suspend fun initialize() {
        // This returns only after the refresh finishes, so the base controller's three-second
        // delay starts afterwards; the main thread is free while the request runs.
        SubscriptionRepository.refreshSubscriptions()
    }
}
