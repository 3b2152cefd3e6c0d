@file:JvmName("CaptchaInputs")

package app.ui

import android.text.InputFilter
import android.text.InputType
import android.util.e_2
import android.util.c
import android.widget.TextView
import com.xc.nsla.R
import app.input.FilterFactory
import layout.appendInputFilters
import matching.RegexMatcher
import text.StringUtils
import numberformat.NumberFormatChecks

/**
 * Four-digit pattern, built once on first access and then shared.
 */
private val digitRegexLazy = lazy { RegexMatcher("\\d{4}") }
val digitRegex by digitRegexLazy

fun setupCaptchaInput(
    validator: e_2,
    view: TextView,
    onStrongFeedback: ((String) -> Unit)? = null
) {
    view.inputType = InputType.TYPE_CLASS_NUMBER
    view.appendInputFilters(
        createLengthLimitTip(view, onStrongFeedback)
    )
    // Each check has its own error string. Length is registered before digit content.
    validator.c(
        view,
        R.string.error_invalid_captcha_length,
        FourDigitCheck.instance,
        onStrongFeedback
    )
    validator.c(
        view,
        R.string.error_invalid_captcha_digits,
        DigitsCheck.instance,
        onStrongFeedback
    )
}

fun setupMobileInput(
    validator: e_2,
    view: TextView,
    allowFlexible: Boolean = false,
    restrictInput: Boolean = true,
    onStrongFeedback: ((String) -> Unit)? = null
) {
    view.inputType = InputType.TYPE_CLASS_NUMBER
    val filters = buildList<InputFilter> {
        add(createMobileLengthTip(view, onStrongFeedback))
        // With restrictInput false, only the 11-character length filter is added.
        if (restrictInput) {
            add(FilterFactory.PHONE_FILTER)
        }
    }.toTypedArray()
    view.appendInputFilters(*filters)

    validator.c(
        view,
        R.string.error_invalid_mobile_length,
        { if (allowFlexible && StringUtils.isMobileNumber(it)) true else it.length == 11 },
        onStrongFeedback
    )
    validator.c(
        view,
        R.string.error_invalid_mobile_digits,
        { if (allowFlexible && StringUtils.isMobileNumber(it)) true else NumberFormatChecks.isDigits(it) },
        onStrongFeedback
    )
}

fun CharSequence.matchesDigits(): Boolean {
    return digitRegex.matches(this)
}

private object DigitsCheck {
    val instance: (String) -> Boolean = this::matchesCaptchaDigits

    fun matchesCaptchaDigits(value: String): Boolean = value.matchesDigits()
}

private object FourDigitCheck {
    val instance: (String) -> Boolean = this::isFourDigits

    fun isFourDigits(value: String): Boolean {
        val length = value.length
        // Empty input fails, and so does any length other than 4.
        return length > 0 && length == 4
    }
}
