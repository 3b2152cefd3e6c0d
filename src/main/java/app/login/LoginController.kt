/*
 * Builds a phone-number and SMS-code login screen and runs the login request. createLayout puts a
 * mobile field and a captcha field into one shared FieldValidator, and adds a send-code button, a
 * login button and an agreement line whose checked state lives in an ObservableValue. sendCaptcha
 * checks only the mobile field before asking for a code. doLogin checks both fields, requires the
 * agreement, then calls ApiClient.login. A response code of 805 opens a dialog under
 * REQUEST_DEVICES, which onRequestResult turns into a DeviceSelectController. A successful login
 * stores the user and makes PagerController the router root.
 */
package app.login

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.FieldValidator
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.account.DeviceSelectController
import app.api.ApiClient
import app.api.NetResultHandler
import app.input.SpannableHelper
import app.items.PrivacyPolicyController
import app.pager.PagerController
import app.splash.BaseController
import app.support.ObservableValue
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.ui.configureAutoSizeText
import app.ui.DialogHelper.buildAlignedText
import app.ui.createGradientButton
import app.ui.createLogoView
import app.ui.createSearchBar
import app.ui.createVersionLabel
import app.ui.getFalseFlag
import app.ui.VpnUtils.launchWechat
import app.ui.VpnUtils.sendVerificationCode
import app.ui.setAgreeIcon
import app.ui.setContentPadding
import app.ui.setOnClickAction
import app.ui.setOnImeDoneAction
import app.ui.setupCaptchaInput
import app.ui.setupMobileInput
import app.ui.DialogHelper.showCustomDialog
import app.ui.showMessageAndFocus as showMessage
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.bluelinelabs.conductor.setRouterRoot
import com.bluelinelabs.conductor.pushController
import com.tencent.bugly.setBuglyUserId
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import com.xc.nsla.model.Device
import com.xc.nsla.model.User
import layout.enableLinks
import layout.setStartDrawable
import util.PathResolver
import app.util.Dimens
import app.graphics.DrawableUtils
import app.screen.ScreenUtil
import app.transition.TransitionHandlers
import okhttp3.ResponseBody

class LoginController : BaseController() {

    /**
     * The edit texts get ids 1 and 2, the same values as INPUT_MOBILE and INPUT_CAPTCHA, which
     * doLogin and sendCaptcha pass to this validator to read the fields.
     */
    private val inputs = FieldValidator()
    /**
     * Holds the animator handed back by sendVerificationCode's callback, so onDestroyView can
     * cancel it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Assigned in createLayout and read by the IME done action, the agreement click and doLogin,
     * so it must be set before any of them runs.
     */
    private lateinit var agreeState: ObservableValue<Boolean>

    override fun onDestroyView() {
        // The animator is cancelled and dropped before super so it does not keep running after the
        // view is gone.
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    override fun createLayout(container: PagerContainerLayout) {
        container.clipChildren = false

        container.createLogoView()

        // 表单区
        val formContainer = ProgressFactories.getProgressColumnFactory()
            .invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(container), 0))
        LayoutHelper.addView(container, formContainer, formContainer.layoutParams)
        formContainer.clipChildren = false
        formContainer.clipToPadding = false
        formContainer.setContentPadding()

        // 手机号输入
        val mobile = AppConfigs.currentMobile
        val mobileInput = formContainer.createSearchBar({ val editText = this
            editText.id = 1
            editText.setStartDrawable(DrawableUtils.loadDrawable(editText.context, R.drawable.mobile, Dimens.dp(24), Dimens.dp(24)))
            editText.hint = "输入手机号码"
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            editText.setText(mobile)

            // With no stored number the mobile field takes focus; the captcha field below takes
            // focus instead when the stored number already passes isValidMobile.
            if (mobile.isNullOrBlank()) {
                editText.requestFocus()
            }

            setupMobileInput(inputs, editText) { msg ->
                editText.showMessage(msg)
            }
        })
        mobileInput.layoutParams = LinearLayout.LayoutParams(-1, ScreenUtil.getInputHeight())

        // 验证码输入
        val captchaInput = formContainer.createSearchBar({ val editText = this
            editText.id = 2
            editText.setStartDrawable(DrawableUtils.loadDrawable(editText.context, R.drawable.captcha, Dimens.dp(24), Dimens.dp(24)))
            editText.hint = "输入验证码"
            editText.imeOptions = EditorInfo.IME_ACTION_DONE

            if (PathResolver.isValidMobile(mobile)) {
                editText.requestFocus()
            }

            setupCaptchaInput(inputs, editText) { msg ->
                editText.showMessage(msg)
            }

            // Pressing done logs in only once the agreement is checked and does nothing otherwise.
            // Passing the captcha field makes doLogin show its messages there.
            editText.setOnImeDoneAction {
                if (agreeState.value == true) {
                    doLogin(editText)
                }
            }
        }, containerConfig = { val container = this
            ViewUtils.setPaddingEnd(container, Dimens.dp(100))
            val captchaButton = ViewFactories.textViewFactory()
                .invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(container), 0))
            LayoutHelper.addView(container, captchaButton, captchaButton.layoutParams)
            captchaButton.apply {
                text = null
                gravity = Gravity.CENTER_VERTICAL
                compoundDrawablePadding = Dimens.dp(10)
                setStartDrawable(DrawableUtils.createBorderDrawable(Color.WHITE, Dimens.dp(1), Dimens.dp(20)))
                textSize = 14f
                setTextColor(0xFFDC00FF.toInt())
                setText("获取验证码")

                setOnClickListener {
                    // The button itself is passed on so sendVerificationCode gets the view that
                    // started the request.
                    sendCaptcha(it as TextView)
                }

                layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    // With gravity END inside 100dp of end padding, a margin of -85dp moves the
                    // button 85dp into the padding, so its end sits 15dp from the bar's edge; the
                    // cleared clipping flags on the containers keep views that extend past bounds
                    // visible.
                    rightMargin = -Dimens.dp(85)
                }
            }
        })
        captchaInput.layoutParams = LinearLayout.LayoutParams(-1, ScreenUtil.getInputHeight())

        // 登录按钮（点击时以协议文本作为提示位置）
        lateinit var agreementText: TextView
        val loginButton = formContainer.createGradientButton(Dimens.dpFloat(25)) { val textView = this
            textView.text = if (getFalseFlag()) "登录" else "登录/注册"
            // Login from the button anchors validation and agreement messages on the agreement
            // text.
            textView.setOnClickListener { doLogin(agreementText) }
        }
        loginButton.layoutParams = LinearLayout.LayoutParams(-1, Dimens.dp(50)).apply {
            topMargin = Dimens.dp(50)
        }

        // 用户协议
        val agreementView = ViewFactories.textViewFactory()
            .invoke(ViewUtils.wrapWithTheme(LayoutHelper.getContext(formContainer), 0))
        LayoutHelper.addView(formContainer, agreementView, agreementView.layoutParams)
        agreementView.text = null
        agreementView.gravity = Gravity.CENTER_VERTICAL
        agreementView.compoundDrawablePadding = Dimens.dp(8)

        configureAutoSizeText(agreementView, 12, 14)

        agreementView.textSize = 14f
        agreementView.setTextColor(0x8CFFFFFF.toInt())
        agreementView.enableLinks()
        agreementView.text = SpannableHelper.build { builder ->
            builder.append("阅读并同意")
            builder.append("  用户协议  ")
            val linkColor = 0xFFDC00FF.toInt()
            builder.clickable(false, linkColor) {
                pushController(UserAgreementController(), TransitionHandlers.fade())
            }
            builder.append(" 及 ")
            builder.append("  隐私政策  ")
            builder.clickable(false, linkColor) {
                pushController(PrivacyAgreementController(), TransitionHandlers.fade())
            }
        }

        agreeState = ObservableValue<Boolean>(onChange = { agreed ->
            agreementView.setAgreeIcon(agreed)
        })
        // Starting at false leaves the form unagreed, and onChange gives the agreement view the
        // matching icon.
        agreeState.value = false

        // Each tap on the agreement line flips the state, and onChange redraws the icon.
        agreementView.setOnClickAction { agreeState.value = !agreeState.value }

        agreementView.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = Dimens.dp(20)
        }
        agreementText = agreementView

        formContainer.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER_VERTICAL
            LayoutParamsUtil.setMarginHorizontal(this, Dimens.dp(45))
        }

        container.createVersionLabel()
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {
        super.onViewBound(view, savedInstanceState, isFirstBind)

        // isFirstBind is not checked, so the privacy controller is pushed on every bind while the
        // flag is set.
        if (AppConfigs.isShowPrivacy) {
            pushController(PrivacyPolicyController(), TransitionHandlers.slide())
        }
    }

    private fun doLogin(textView: TextView) {
        // sendCaptcha may have left the captcha field skipped, so login turns its validation back
        // on before checking all fields.
        inputs.setSkipValidation(INPUT_CAPTCHA, false)
        if (!inputs.validateAll()) {
            return
        }

        if (agreeState.value == true) {
            // The first agreed login records the app agreement and calls launchWechat once. Later
            // logins skip this branch because isAppAgreed is already true.
            if (!AppConfigs.isAppAgreed) {
                AppConfigs.setAppAgreed(true)
                val context = textView.context
                if (context != null) {
                    launchWechat(context)
                }
            }
        } else {
            textView.showMessage("请先查看并同意《隐私政策》及《服务协议》")
            return
        }

        // If either validated value is null, login stops without a message.
        val mobile = inputs.getValidatedText(INPUT_MOBILE) ?: return
        val captcha = inputs.getValidatedText(INPUT_CAPTCHA) ?: return

        ApiClient.login(mobile, captcha, object : NetResultHandler<User>() {

            private fun handleUserError(code: Int, errorMessage: String, data: User?): Boolean {
                return when (code) {
                    // Code 805: the number is saved, the captcha is cleared, and a dialog is shown
                    // under REQUEST_DEVICES with the user's device list as its tag. Returning true
                    // marks the code as handled; every other code goes to the default dispatch.
                    805 -> {
                        AppConfigs.setCurrentMobile(mobile)
                        inputs.clearText(INPUT_CAPTCHA, true)
                        showCustomDialog(REQUEST_DEVICES, null,
                            buildAlignedText(
                                first = "账号登录数已满",
                                second = "您的账号已超过了4台设备登录使用，请点击“确定”选择其中一个已登录账号并强制退出后再尝试登录；"
                            ),
                            tag = data?.devices
                        )

                        true
                    }
                    else -> super.dispatch(code, errorMessage, data)
                }
            }

            override fun dispatch(code: Int, errorMessage: String, data: User?): Boolean {
                return handleUserError(code, errorMessage, data)
            }

            private fun handleUserSuccess(errorMessage: String, data: User?): Boolean {
                // A success with null data still returns true, so the screen stays on login and
                // nothing is stored.
                if (data != null) {
                    AppConfigs.setCurrentMobile(mobile)
                    AppConfigs.setCurrentUser(data)

                    // The mobile number becomes the Bugly user id for crash reports.
                    textView.context.setBuglyUserId(mobile)

                    // Replacing the router root removes this controller from the back stack.
                    this@LoginController.setRouterRoot(PagerController())
                }
                return true
            }

            override fun onSuccess(errorMessage: String, data: User?): Boolean {
                return handleUserSuccess(errorMessage, data)
            }

            override fun handleCode(code: Int, message: String, body: ResponseBody?): Boolean {
                // Each code passed to handleCode clears the captcha field first, so a retry needs
                // a newly entered code.
                inputs.clearText(INPUT_CAPTCHA, true)
                return super.handleCode(code, message, body)
            }
        })
    }

    private fun sendCaptcha(textView: TextView) {
        // Skipping the captcha field means only a valid mobile number is needed to ask for a code.
        inputs.setSkipValidation(INPUT_CAPTCHA, true)
        if (!inputs.validateAll()) {
            return
        }

        val mobile = inputs.getValidatedText(INPUT_MOBILE) ?: return

        sendVerificationCode(this, textView, mobile) {
            // The number is saved only from this callback, and the animator it hands back is kept
            // so onDestroyView can cancel it.
            AppConfigs.setCurrentMobile(mobile)
            animator = it
        }
    }

    companion object {
        private const val INPUT_MOBILE = 1
        private const val INPUT_CAPTCHA = 2

        /**
         * Ties the dialog shown for code 805 to the branch in onRequestResult that opens device
         * selection.
         */
        private const val REQUEST_DEVICES = 15
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, data: Any?): Boolean {
        return when (requestCode) {
            REQUEST_DEVICES -> {
                val deviceSelect = DeviceSelectController()
                @Suppress("UNCHECKED_CAST")
                deviceSelect.addDevices(data as List<Device>)
                pushController(deviceSelect)
                // Returning true marks the request as handled; other request codes go to the base
                // class.
                true
            }
            else -> super.onRequestResult(requestCode, resultCode, data)
        }
    }
}
