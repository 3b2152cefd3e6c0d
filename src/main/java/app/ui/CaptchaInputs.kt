/*
 * Sets up TextViews for a four-digit captcha and an eleven-digit mobile number. Each setup sets a
 * numeric input type, appends a length-limit filter to the view's filters, and registers two
 * validators on the FieldValidator, each with its own error string resource. The same
 * onStrongFeedback is passed both to the length filter and, through stringErrorCallback, to every
 * validator.
 */
@file:JvmName("CaptchaInputs")

package app.ui

import android.text.InputFilter
import android.text.InputType
import android.util.FieldValidator
import android.util.stringErrorCallback
import android.widget.TextView
import com.xc.nsla.R
import app.input.FilterFactory
import layout.appendInputFilters
import text.StringUtils
import numberformat.NumberFormatChecks

/**
 * Compiled once on first use and shared. matches requires the whole string to be four digits:
 * "1234" passes, "12345" and "12a4" fail.
 */
private val digitRegexLazy = lazy { Regex("\\d{4}") }
val digitRegex by digitRegexLazy

fun setupCaptchaInput(
    validator: FieldValidator,
    view: TextView,
    onStrongFeedback: ((String) -> Unit)? = null
) {
    view.inputType = InputType.TYPE_CLASS_NUMBER
    view.appendInputFilters(
        createLengthLimitTip(view, onStrongFeedback)
    )
    // Length and digit checks are registered separately so each failure reports its own message.
    validator.addValidatorFromResId(
        view,
        R.string.error_invalid_captcha_length,
        FourDigitCheck.instance,
        stringErrorCallback(onStrongFeedback)
    )
    // DigitsCheck also demands exactly four characters, so a five-digit input fails both checks.
    validator.addValidatorFromResId(
        view,
        R.string.error_invalid_captcha_digits,
        DigitsCheck.instance,
        stringErrorCallback(onStrongFeedback)
    )
}

fun setupMobileInput(
    validator: FieldValidator,
    view: TextView,
    allowFlexible: Boolean = false,
    restrictInput: Boolean = true,
    onStrongFeedback: ((String) -> Unit)? = null
) {
    view.inputType = InputType.TYPE_CLASS_NUMBER
    val filters = buildList<InputFilter> {
        // The length tip is always the first of the appended filters; PHONE_FILTER follows only
        // when restrictInput is true.
        add(createMobileLengthTip(view, onStrongFeedback))
        if (restrictInput) {
            add(FilterFactory.PHONE_FILTER)
        }
    }.toTypedArray()
    view.appendInputFilters(*filters)

    validator.addValidatorFromResId(
        view,
        R.string.error_invalid_mobile_length,
        { if (allowFlexible && StringUtils.isMobileNumber(it)) true else it.length == 11 },
        stringErrorCallback(onStrongFeedback)
    )
    validator.addValidatorFromResId(
        view,
        R.string.error_invalid_mobile_digits,
        { if (allowFlexible && StringUtils.isMobileNumber(it)) true else NumberFormatChecks.isDigits(it) },
        stringErrorCallback(onStrongFeedback)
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

    /**
     * Counts characters only, so "abcd" passes here and is rejected by DigitsCheck.
     */
    fun isFourDigits(value: String): Boolean {
        val length = value.length
        return length > 0 && length == 4
    }
}
