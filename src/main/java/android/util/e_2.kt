package android.util

import android.widget.TextView

/**
 * The form checks of the sign-in screens under their short names.
 */
typealias e_2 = FieldValidator

/** addValidatorFromResId with its defaults; the error text reaches onError as a String. */
fun FieldValidator.c(view: TextView, textRes: Int, validator: (String) -> Boolean, onError: ((String) -> Unit)?) =
    addValidatorFromResId(view, textRes, validator, onError?.let { { text: CharSequence -> it(text.toString()) } })

fun FieldValidator.e(fieldId: Int, force: Boolean) = clearText(fieldId, force)

fun FieldValidator.g(fieldId: Int): String? = getValidatedText(fieldId)

fun FieldValidator.h(fieldId: Int, skip: Boolean) = setSkipValidation(fieldId, skip)

fun FieldValidator.j(): Boolean = validateAll()
