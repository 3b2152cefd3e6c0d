package app.account

import android.animation.ValueAnimator
import android.util.FieldValidator
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.splash.TextBaseController
import app.tabs.PagerContainerLayout
import app.ui.VpnUtils
import app.ui.setupCaptchaInput
import app.ui.setupMobileInput

/**
 * Base of the two bind-phone steps: a mobile field, a captcha field with its send button, and a
 * submit button. Subclasses give the button text, may check the number and handle the submit.
 */
abstract class PhoneCodeController : TextBaseController() {
    private val inputs = FieldValidator()
    private var animator: ValueAnimator? = null

    protected abstract val buttonText: String

    /** Extra check of the number, run before a captcha is sent and before submitting. */
    protected open fun isValidPhone(phone: String): Boolean = true

    protected abstract fun onSubmitted(phone: String, code: String)

    /** Lets a subclass fill or lock the mobile field once it is built. */
    protected open fun onInputCreated(inputText: EditText) = Unit

    override fun onDestroyView() {
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    override fun buildLayout(layout: PagerContainerLayout) {
        val context = layout.context
        layout.setBackgroundColor(0xFFF8F8F8.toInt())
        val density = context.resources.displayMetrics.density
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val padding = (15 * density).toInt()
        column.setPadding(padding, padding, padding, padding)

        val mobileInput = EditText(context)
        mobileInput.id = INPUT_MOBILE
        mobileInput.hint = "输入手机号码"
        setupMobileInput(inputs, mobileInput)
        column.addView(mobileInput, LinearLayout.LayoutParams(-1, -2))
        onInputCreated(mobileInput)

        val captchaRow = FrameLayout(context)
        val captchaInput = EditText(context)
        captchaInput.id = INPUT_CAPTCHA
        captchaInput.hint = "输入验证码"
        setupCaptchaInput(inputs, captchaInput)
        captchaRow.addView(captchaInput, FrameLayout.LayoutParams(-1, -2))
        val sendButton = TextView(context)
        sendButton.text = "获取验证码"
        sendButton.textSize = 14f
        sendButton.setTextColor(0xFF1E6FFF.toInt())
        sendButton.setOnClickListener { sendCaptcha(sendButton) }
        captchaRow.addView(sendButton, FrameLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            rightMargin = padding
        })
        column.addView(captchaRow, LinearLayout.LayoutParams(-1, -2).apply { topMargin = padding })

        val submitButton = Button(context)
        submitButton.text = buttonText
        submitButton.setOnClickListener { submit() }
        column.addView(submitButton, LinearLayout.LayoutParams(-1, -2).apply { topMargin = (30 * density).toInt() })

        layout.addView(column, FrameLayout.LayoutParams(-1, -2).apply { topMargin = (80 * density).toInt() })
    }

    private fun sendCaptcha(button: TextView) {
        // Only the mobile field is checked before a code is sent.
        inputs.setSkipValidation(INPUT_CAPTCHA, true)
        if (!inputs.validateAll()) return
        val phone = inputs.getValidatedText(INPUT_MOBILE) ?: return
        if (!isValidPhone(phone)) return
        VpnUtils.sendVerificationCode(this, button, phone, null) { animator = it }
    }

    private fun submit() {
        inputs.setSkipValidation(INPUT_CAPTCHA, false)
        if (!inputs.validateAll()) return
        val phone = inputs.getValidatedText(INPUT_MOBILE) ?: return
        val code = inputs.getValidatedText(INPUT_CAPTCHA) ?: return
        if (!isValidPhone(phone)) return
        onSubmitted(phone, code)
    }

    private companion object {
        private const val INPUT_MOBILE = 1
        private const val INPUT_CAPTCHA = 2
    }
}
