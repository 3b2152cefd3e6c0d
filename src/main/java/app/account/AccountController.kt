/*
 * Shows the current mobile number in a styled card, plus a bottom button labelled "注销" that pushes
 * AccountCancelPage. The requested orientation is set to 16 while the view is attached and to 32
 * when it detaches.
 */
package app.account

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.util.Dimens
import app.util.dpToPx
import app.screen.ScreenUtil
import app.splash.TextBaseController
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.ViewHelpers
import app.ui.createBottomButton
import app.tabs.ViewFactories
import app.ui2.setAllMargins
import app.ui2.setBackgroundColorIfNotNull
import app.ui2.wrapContext
import com.bluelinelabs.conductor.pushController
import com.bluelinelabs.conductor.setRequestedOrientation
import com.xc.nsla.AppConfigs

class AccountController : TextBaseController() {
    override fun getTitleText(): String = "账号"

    override fun onAttach(view: View) {
        super.onAttach(view)
        // This runs after super.onAttach, so the base attach logic completes before the
        // orientation request.
        setRequestedOrientation(16)
    }

    override fun onDetach(view: View) {
        // The orientation is set before super.onDetach, while the controller is still attached.
        setRequestedOrientation(32)
        super.onDetach(view)
    }

    override fun buildLayout(
        o: PagerContainerLayout,
    ) {
        o.setBackgroundColorIfNotNull(0xFFF8F8F8.toInt())
        with(Dimens) {
            val mobileView = ViewFactories.textView(LayoutHelper.getContext(o).wrapContext(0))
            LayoutHelper.addView(o, mobileView, mobileView.layoutParams)
            mobileView.apply {
                text = null
                ViewHelpers.styleCard(this)
                gravity = Gravity.CENTER_VERTICAL
                textSize = 16f
                setTextColor(Color.BLACK)
                // AppConfigs.currentMobile is read once, when the layout is built. A number
                // changed later does not appear until the layout is rebuilt.
                text = AppConfigs.currentMobile
                (FrameLayout.LayoutParams(-1, -2)).apply {
                    setAllMargins(15.dpToPx())
                    // The top margin adds 15dp to the status bar height, and it overrides the 15dp
                    // top margin that setAllMargins just set.
                    topMargin = ScreenUtil.statusBarHeight + 15.dpToPx()
                    layoutParams = this
                }
            }
            o.createBottomButton {
                text = "注销"
                setOnClickListener {
                    pushController(AccountCancelPage())
                }
            }.apply {
                (FrameLayout.LayoutParams(
                    -1,
                    ScreenUtil.getHeight()
                )).apply {
                    gravity = Gravity.BOTTOM
                    setAllMargins(15.dpToPx())
                    bottomMargin = 20.dpToPx()
                    layoutParams = this
                }
                // createSettings is applied after the layout params are set on the button.
                ViewHelpers.createSettings(this)
            }
        }
    }
}
