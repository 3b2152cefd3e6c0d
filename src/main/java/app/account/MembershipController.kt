/*
 * Extends the profile page with a trial header card and an orders row. The card's background and
 * click action depend on UserTypes.isTrialEligible() and on the SessionManager.trialed LiveData.
 * Its text follows the remaining days in SessionManager2. buildHeader saves the card in trialCard,
 * and onSelectedChanged uses it to slide the card in or hide it. This means onSelectedChanged has
 * no effect until buildHeader has run.
 */
package app.account

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.arch.LiveDataUtils
import app.animation.hide
import app.util.Dimens
import app.util.dpToPx
import app.util.dpToPxFloat
import app.order.OrderListPage
import app.order.TrialRewardController
import app.session.SessionManager
import app.session.SessionManager2
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.transition.TransitionHandlers as TransitionFactory
import app.ui.UserTypes
import app.ui.ViewHelpers
import app.tabs.ViewFactories
import app.ui2.setAllMargins
import app.ui2.wrapContext
import com.bluelinelabs.conductor.createPushEntry
import com.bluelinelabs.conductor.getParentRouter
import com.xc.nsla.R
import layout.setTypefaceStyle

class MembershipController : ProfileBasePage() {
    private var trialCard: View? = null

    override fun buildHeader(
        container: PagerContainerLayout
    ):FrameLayout {
        val card = ViewFactories.frameLayout(LayoutHelper.getContext(container).wrapContext(0))
        LayoutHelper.addView(container, card, card.layoutParams)
        // Being clickable, the card consumes touches even in the ineligible case, where no
        // listener is set.
        card.isClickable = true
        if (UserTypes.isTrialEligible()) {
            card.setBackgroundResource(R.drawable.bkg_trial)
            // Once trialed turns true, the card switches to the trialed background and its click
            // listener is removed, so it no longer opens the trial page. A false or null value
            // leaves the card as it is.
            LiveDataUtils.observe(this, SessionManager.trialed) { trialed: Boolean? ->
                if (trialed==true) {
                    card.setBackgroundResource(R.drawable.bkg_trialed)
                    card.setOnClickListener(null)
                }
            }
            card.setOnClickListener(::openMemberPage)
        } else {
            // Users who are not eligible get the trialed background from the start, with no click
            // action.
            card.setBackgroundResource(R.drawable.bkg_trialed)
        }
        with(Dimens) {
            val daysView = ViewFactories.textView(LayoutHelper.getContext(card).wrapContext(0))
            LayoutHelper.addView(card, daysView, daysView.layoutParams)
            daysView.apply {
                text = null
                textSize = 20f
                setTextColor(Color.WHITE)
                setTypefaceStyle(Typeface.BOLD)
                // The mapping lambda turns the remaining days into text. For example, 7 gives
                // "7天体验卡", while null, 0 or a negative value gives an empty string.
                LiveDataUtils.observe(
                    this,
                    SessionManager2.instance.remainTimeData,
                    this@MembershipController
                ) { days: Int? ->
                    if (days != null && days > 0) "${days}天体验卡" else ""
                }

                (FrameLayout.LayoutParams(-2, -2)).apply {
                    // The text is pinned to the card's bottom-left corner, 30dp from the left edge
                    // and 10dp from the bottom.
                    gravity = Gravity.BOTTOM
                    leftMargin = 30.dpToPx()
                    bottomMargin = 10.dpToPx()
                    layoutParams = this
                }
            }
            card.apply {  (FrameLayout.LayoutParams(-1, -2)).apply {
                setAllMargins(15.dpToPx())
                layoutParams = this
            }
                // Saving the card here is what later lets onSelectedChanged animate it.
                trialCard = card
            }
        }
        return card
    }

    override fun onSelectedChanged(visible: Boolean) {
        super.onSelectedChanged(visible)
        // When the page becomes visible and the user is eligible, the card starts 55dp below its
        // place and animates up by 55dp over 300ms, ending at translation 0. In every other case
        // it is hidden.
        trialCard?.run {
            if (visible && UserTypes.isTrialEligible()) {
                with(Dimens) {
                    visibility = View.VISIBLE
                    translationY = 55.dpToPxFloat()
                    // Any running animation is cleared first, so a repeated selection restarts the
                    // slide from 55dp.
                    clearAnimation()
                    animate().translationYBy(-55.dpToPxFloat())
                        .setDuration(300).start()
                }
            } else {
                hide()
            }
        }
    }

    private fun openMemberPage(v: View) {
        // The view argument is unused. If there is no parent router, nothing is pushed. Otherwise
        // the trial page is pushed there with a fade.
        getParentRouter()?.createPushEntry(TrialRewardController(), TransitionFactory.fade())
    }

    override fun addExtraItems(container: BaseLinearLayout) {
        container.addRow(R.drawable.profile_orders, "订单信息") {
            ViewHelpers.styleCard(this)
            setOnClickListener {
                // The order list is pushed on the parent router, not on this page's own router.
                getParentRouter()?.createPushEntry(OrderListPage())
            }
        }
    }

}
