/*
 * Shows a trial-card screen: an image, a label giving the remaining trial days from
 * SessionManager2, and a button that claims the trial through ApiClient.startTrial. A tap outside
 * the centred column dismisses the screen. When a claim returns a user, its expiration is copied
 * into the current user, and if that update succeeds the screen closes, the session is aborted and
 * a success dialog opens. Result code 802 only closes the screen.
 */
package app.order

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.arch.LiveDataUtils
import app.api.ApiClient
import app.api.NetResultHandler
import app.items.ItemBaseController
import app.session.SessionManager2
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.ui.DialogHelper
import app.ui.VpnUtils
import app.ui.createGradientButton
import app.ui.setContentPadding
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import app.util.Dimens
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import com.xc.nsla.model.User
import layout.setTypefaceStyle

class TrialRewardController : ItemBaseController() {

    override fun buildContent(container: PagerContainerLayout) {
        // Taps on the backdrop close the screen; the column is made clickable below so taps inside
        // it are consumed there and never reach this listener.
        container.setOnClickListener {
            dismissScreen(this)
        }
        val column = (ProgressFactories.progressColumnFactory)(
            ViewUtils.wrapWithTheme(LayoutHelper.contextOf(container), 0)
        )
        LayoutHelper.addChild(container, column, column.layoutParams)
        column.apply {
            setContentPadding(Dimens.dpToPx(20))
            isClickable = true
            val frame = (ViewFactories.frameLayoutFactory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(this), 0))
            LayoutHelper.addChild(this, frame, frame.layoutParams)
            frame.apply {
                val image = (ViewFactories.imageViewFactory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(this), 0))
                LayoutHelper.addChild(this, image, image.layoutParams)
                image.apply {
                    setImageDrawable(null)
                    adjustViewBounds = true
                    setImageResource(R.drawable.trial)
                    layoutParams = FrameLayout.LayoutParams(-1, -2)
                }

                val label = (ViewFactories.textViewFactory)(ViewUtils.wrapWithTheme(LayoutHelper.contextOf(this), 0))
                LayoutHelper.addChild(this, label, label.layoutParams)
                label.apply {
                    text = null
                    textSize = 20f
                    setTextColor(Color.WHITE)
                    setTypefaceStyle(1)
                    // Maps each remainTimeData value to the label text: 3 gives the day-count text
                    // for 3, while null, 0 or a negative value gives an empty string, so no label
                    // shows until a positive count is known.
                    LiveDataUtils.observe(
                        this,
                        SessionManager2.remainTimeData,
                        this@TrialRewardController
                    ) { number: Int? ->
                        if (number != null && number > 0)
                            "${number}天体验卡"
                        else
                            ""
                    }
                    layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        topMargin = Dimens.dpToPx(20)
                    }
                }
            }
            frame.layoutParams = LinearLayout.LayoutParams(-1, -2)

            // Starts the claim; its result is handled by the handler built in requestTrialClaim.
            val button = createGradientButton {
                text = "领取"
                setOnClickListener {
                    requestTrialClaim()
                }
            }
            button.layoutParams = LinearLayout.LayoutParams(Dimens.dpToPx(120), Dimens.dpToPx(40)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }

        }
        // Centred vertically with 20dp margins, which leaves backdrop around the column that can
        // be tapped to dismiss.
        column.layoutParams = FrameLayout.LayoutParams(-1, -2).also {
            it.gravity = Gravity.CENTER_VERTICAL
            LayoutParamsUtil.setMarginsAll(it, Dimens.dpToPx(20))
        }


    }

    companion object {


        @JvmStatic
        private fun dismissScreen(controller: TrialRewardController) {
            controller.dismiss()
        }

    }


    /**
     * Sends the claim request and handles its result in an anonymous NetResultHandler.
     */
    private fun requestTrialClaim() {
        ApiClient.startTrial(object : NetResultHandler<User>() {
            override fun onSuccess(message: String, content: User?): Boolean = onUserLoaded(message, content)

            protected fun onUserLoaded(
                message: String?,
                content: User?,
            ): Boolean {
                // A null user is ignored but still reported as handled. Otherwise only expiration
                // and trialed are written into the current user, and the success path runs only
                // when updateCurrentUser reports the change.
                content?.let { user ->
                    val updated = AppConfigs.updateCurrentUser {
                        this.expiration = user.expiration
                        this.trialed = 1
                    }
                    if (updated)
                        showClaimSuccess()
                }
                return true
            }

            override fun dispatch(
                httpCode: Int,
                errorMessage: String,
                content: User?
            ): Boolean =
                if (httpCode == 802) {
                    dismissScreen(this@TrialRewardController)
                    true
                } else {
                    super.dispatch(httpCode, errorMessage, content)
                }


            private fun showClaimSuccess() {
                // Closes this screen before aborting the session and opening the dialog; only
                // choice 0 in the dialog leads to the toast.
                dismissScreen(this@TrialRewardController)
                SessionManager2.abortSession()
                DialogHelper.showFunctionDialog(
                    0,
                    null,
                    DialogHelper.buildAlignedText("领取成功！", "请点击”开始加速“连接专线"),
                ) { choice, _ ->
                    if (choice == 0) {
                        VpnUtils.showToast(1)
                    }
                }

            }
        })

    }
}
