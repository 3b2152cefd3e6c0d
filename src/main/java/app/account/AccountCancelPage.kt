/*
 * Builds the account-cancellation page: a scrollable warning text, an agreement checkbox and a bar
 * with a "not now" button and a "continue" button, with the checkbox and bar anchored to the
 * bottom. Ticking the checkbox writes agreedState, and the continue button observes that value, so
 * it is enabled only while the box is ticked. Tapping continue opens a confirmation dialog under
 * action id 9. When that id comes back through onRequestResult, requestCancel sends the unbind
 * request, and CancelRequestCallback handles the reply.
 */
package app.account

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.arch.LiveDataUtils
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.api.NetResultHandler
import app.pkg.AppInfo
import app.splash.BaseController
import com.fasterxml.jackson.databind.JsonNode
import com.xc.nsla.R
import common.ButtonBuilders
import app.ui.DialogHelper
import app.ui.ViewHelpers
import app.tabs.LayoutHelper as DslInternals
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.util.Dimens
import app.graphics.DrawableUtils
import app.screen.ScreenUtil as ButtonMetrics
import layout.setScrollable
import layout.setStartDrawable
import app.ui2.LayoutParamsUtil
import app.ui2.ViewUtils

class AccountCancelPage : BaseController() {
    /**
     * Starts false, so the continue button is disabled until the first tick; only toggleAgreement
     * writes it and only the continue button's observer reads it.
     */
    private val agreedState = MutableLiveData(false)

    /**
     * Reached only through onRequestResult for action 9, and each call creates a new callback
     * object for the reply.
     */
    private fun requestCancel() {
        ApiClient.unbindDevice(CancelRequestCallback())
    }

    /**
     * Sets the checkbox and the LiveData to the same flipped value, so the button's enabled state
     * always matches the visible tick; for example, an unticked box becomes ticked and agreedState
     * becomes true.
     */
    private fun toggleAgreement(checkbox: CheckedTextView, page: AccountCancelPage, v: View?) {
        val nextState = !checkbox.isChecked
        checkbox.isChecked = nextState
        page.agreedState.value = nextState
    }

    override fun createLayout(container: PagerContainerLayout) {
        ViewUtils.setBackgroundColorIfNotNull(container, -460552)

        val notice = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(container), 0))
        DslInternals.addView(container, notice, notice.layoutParams)
        notice.text = null
        notice.setScrollable()
        notice.includeFontPadding = false
        notice.setLineSpacing(0.0f, 1.0f)
        notice.textSize = 16f
        notice.setTextColor(Color.BLACK)
        notice.text = "重要提醒\n您正在注销" + AppInfo.DEFAULT.label + "账号，请谨慎操作!\n\n1.注销会清除一切数据，包括但不限于: 移动端VIP时长、积分、成长值、主机加速APP会员时长。此注销操作不可逆，被清除的VIP时长、积分和成长值不可恢复。\n\n2.在您注销前请务必确认已清空或领取本账号全部权益目不存在任何争议;本账号一经注销，即视为您主动放弃本账号内的全部资产及权益的所有权，且无法恢复、无法找回。\n\n3.当账户下包含SVIP权益时，不支持注销。详情请前往" +
                AppInfo.DEFAULT.label +
                "官网查看。\n4.当账户开通了自动续费套餐且仍在签约状态中时，不支持注销。须先退订相应服务方可注销。"
        // Match-parent width, wrap-content height; the 120dp bottom margin keeps the text clear of
        // the checkbox (100dp from the bottom) and the button bar (30dp from the bottom).
        val noticeParams = FrameLayout.LayoutParams(-1, -2)
        noticeParams.topMargin = Dimens.dp(20)
        LayoutParamsUtil.setHorizontalMargin(noticeParams, Dimens.dp(20))
        noticeParams.bottomMargin = Dimens.dp(120)
        notice.layoutParams = noticeParams

        val checkbox = ViewFactories.checkedTextView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(container), 0))
        DslInternals.addView(container, checkbox, checkbox.layoutParams)
        checkbox.gravity = Gravity.CENTER_VERTICAL
        checkbox.compoundDrawablePadding = Dimens.dp(8)
        // The checkable drawable is built from two 24 by 24 dp images, one for the checked state
        // and one for the unchecked state.
        checkbox.setStartDrawable(DrawableUtils.checkable(
            DrawableUtils.loadScaled(checkbox.context, R.drawable.checked, Dimens.dp(24), Dimens.dp(24)),
            DrawableUtils.loadScaled(checkbox.context, R.drawable.unchecked, Dimens.dp(24), Dimens.dp(24))
        ))
        checkbox.textSize = 14f
        checkbox.setTextColor(Color.BLACK)
        checkbox.text = "我已阅读并同意上述内容"
        // Unchecked at start, which matches agreedState's initial false.
        checkbox.isChecked = false
        checkbox.setOnClickListener { view ->
            toggleAgreement(checkbox, this, view)
        }
        val checkboxParams = FrameLayout.LayoutParams(-2, -2)
        // The checkbox and button bar are placed from the bottom edge, above the notice.
        checkboxParams.gravity = Gravity.BOTTOM
        LayoutParamsUtil.setHorizontalMargin(checkboxParams, Dimens.dp(25))
        checkboxParams.bottomMargin = Dimens.dp(100)
        checkbox.layoutParams = checkboxParams

        val buttonBar = ViewFactories.linearLayout().invoke(ViewUtils.wrapContext(DslInternals.contextOf(container), 0))
        DslInternals.addView(container, buttonBar, buttonBar.layoutParams)
        ViewHelpers.setChildSpacing(buttonBar)

        val laterButton: View = ButtonBuilders.secondaryButton(buttonBar) { button: TextView ->
            button.text = "暂不注销"
            button.setOnClickListener {
                // Leaves the page without sending any request.
                goBack()
            }
        }
        // Zero width with weight 1 on both buttons, so they share the bar's width equally.
        val laterParams = LinearLayout.LayoutParams(0, ButtonMetrics.height())
        laterParams.weight = 1.0f
        laterButton.layoutParams = laterParams

        val continueButton: View = ButtonBuilders.primaryButton(buttonBar) { button: TextView ->
            button.text = "继续"
            // The observer is tied to this page's lifecycle; a null value counts as not agreed, so
            // the button stays disabled.
            LiveDataUtils.observe(this@AccountCancelPage, agreedState) { agreed: Boolean? ->
                button.isEnabled = agreed == true
            }
            button.setOnClickListener {
                // Action id 9 links this dialog to onRequestResult. The request is sent only after
                // the user confirms there, not on this tap.
                DialogHelper.showCustomDialog(
                    9,
                    null,
                    DialogHelper.buildAlignedText("是否要注销账号？", "注销账号后不能恢复，请谨慎操作。"),
                    positiveText = DialogHelper.buildText("确定注销", Color.BLACK),
                    negativeText = DialogHelper.buildText("取消", -6422345),
                    showNegative = true
                )
            }
        }
        val continueParams = LinearLayout.LayoutParams(0, ButtonMetrics.height())
        continueParams.weight = 1.0f
        continueButton.layoutParams = continueParams

        // The bar is exactly one button tall and sits 30dp above the bottom edge, below the
        // checkbox.
        val buttonBarParams = FrameLayout.LayoutParams(-1, ButtonMetrics.height())
        buttonBarParams.gravity = Gravity.BOTTOM
        LayoutParamsUtil.setHorizontalMargin(buttonBarParams, Dimens.dp(20))
        buttonBarParams.bottomMargin = Dimens.dp(30)
        buttonBar.layoutParams = buttonBarParams
    }

    /**
     * Returning true for id 9 marks the result as handled; every other id goes to the base class.
     */
    override fun onRequestResult(actionId: Int, flags: Int, payload: Any?): Boolean =
        if (actionId == 9) {
            requestCancel()
            true
        } else {
            super.onRequestResult(actionId, flags, payload)
        }

    /**
     * Handles the reply to the unbind request; both paths shown here end in the same toast.
     */
    class CancelRequestCallback : NetResultHandler<JsonNode?>() {
        private fun showErrorToast() {
            android.os.ToastHelper.defaultInstance.sendNewEmptyMessage(13)
        }

        /**
         * Casts the payload to a non-null JsonNode and passes it on to handleJsonError.
         */
        override fun onSuccess(json: String, ctx: JsonNode?): Boolean =
            handleJsonError(json, ctx as JsonNode)

        protected fun handleJsonError(json: String, data: JsonNode): Boolean {
            showErrorToast()
            return true
        }

        /**
         * Codes 800 and 808 are answered with the toast and marked handled; any other code goes to
         * the default handling in NetResultHandler.
         */
        override fun dispatch(code: Int, message: String, content: JsonNode?): Boolean =
            if (code == 800 || code == 808) {
                showErrorToast()
                true
            } else {
                super.dispatch(code, message, content)
            }
    }
}
