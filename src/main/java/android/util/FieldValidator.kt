/*
 * Keeps validation rules for TextView fields in a SparseArrayCompat keyed by view id, and each
 * field holds an ordered list of a message, a predicate and an optional error callback.
 * validateAll clears the errors shown, then has the fields run their rules on the current text. A
 * field stores the checked text as validText only when all its rules pass. Fields can be skipped,
 * cleared or read back by id after validation.
 */
package android.util

import android.view.View
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import app.context.ApplicationHolder
import app.res.ContextHelper
import viewutil.releaseFocus

class FieldValidator {

    private val validators = SparseArrayCompat<ValidatedField>()
    private var autoValidate = false

    fun addValidatorFromResId(view: TextView, textRes: Int, validator: (String) -> Boolean, error: ((CharSequence) -> Unit)? = null, trimText: Boolean = true) {
        val context = view.context
        val text = ContextHelper.getText(context ?: ApplicationHolder.getApplication(), textRes)
        return addValidator(view, text, validator, error, trimText)
    }

    fun addValidator(view: TextView, text: CharSequence, validator: (String) -> Boolean, error: ((CharSequence) -> Unit)?, trimText: Boolean) {
        val id = view.viewId
        // The same view gets another rule, while a different view under the same id replaces the
        // stored field.
        validators[id]?.let {
            if(it.view == view) {
                it.addValidationRule(text, validator, error)
                return
            }
        }
        val field = ValidatedField(view, text, trimText, validator, error)
        validators.put(id, field)
    }

    fun clearErrors() {
        SparseArrayUtils.forEachValue(validators) { field: ValidatedField -> field.showError(null) }
    }

    fun clearText(fieldId: Int, force: Boolean) {
        val field = validators[fieldId] ?: return
        // Disabled fields keep their text unless force is set.
        if(field.enabled || force)
            field.applyText(null)
    }

    fun clearTexts(force: Boolean) {
        SparseArrayUtils.forEachValue(validators) { field: ValidatedField ->
            if(field.enabled || force)
                field.applyText(null)
        }
    }

    /**
     * Null when the field is unknown, was skipped, or failed its last validation.
     */
    fun getValidatedText(fieldId: Int) = validators[fieldId]?.validText

    fun setSkipValidation(fieldId: Int, skip: Boolean) {
        validators[fieldId]?.skipValidation = skip
    }

    fun validateAll(showError: Boolean = false): Boolean {
        clearErrors()
        val allValid = SparseArrayUtils.allMatch(validators) { field: ValidatedField -> field.validate() }
        if(allValid && autoValidate)
            clearTexts(showError)
        return allValid
    }

    private class ValidatedField(val view: TextView, errorMessage: CharSequence?, private val trimText: Boolean, validator: ((String) -> Boolean)?, error: ((CharSequence) -> Unit)?) {

        var validText: String? = null
            private set

        fun clearValidText() {
            validText = null
        }

        var skipValidation = false

        /**
         * Declared before the init block, because initializers and init blocks run in order and
         * init adds the first rule to this list.
         */
        private val rules = ArrayList<Triple<CharSequence, ((String) -> Boolean)?, ((CharSequence) -> Unit)?>>()

        var enabled = true

        private var originalText: CharSequence = view.text

        init {
            addValidationRule(errorMessage, validator, error)
        }

        fun addValidationRule(text: CharSequence?, validator: ((String) -> Boolean)?, error: ((CharSequence) -> Unit)?) {
            // Rules with a null message or predicate are dropped, so the loop below only meets
            // rules that have both.
            if(text != null && validator != null)
                rules += Triple(text, validator, error)
        }

        fun showError(text: CharSequence?) {
            view.error = text
        }

        fun applyText(text: CharSequence?) {
            view.text = text
        }

        fun validate(showError: Boolean = true): Boolean {
            // Cleared first, so a skipped or failing run leaves validText null.
            clearValidText()
            if(skipValidation)
                return true
            var text = view.text.toString()
            if(trimText)
                // Strips characters up to and including space from both ends, so "  abc " is
                // checked and stored as "abc".
                text = text.trim { it <= ' ' }

            // Rules run in order and the first failure returns false, so later rules are not run.
            for(rule in rules) {
                val (error, validate, onError) = rule
                try {
                    if(validate?.let { it(text) } != false) {
                        if (view.isFocused)
                            releaseFocus(view)
                    } else {
                        // Without a callback, the message is shown on the view and focus moves to
                        // it, unless showError is false. With a callback, the callback gets the
                        // message and nothing is shown on the view.
                        if (onError == null) {
                            if (showError) {
                                view.requestFocus()
                                view.error = error
                            }
                        } else
                            onError(error)
                        return false
                    }
                } catch(e: Throwable) {
                    e.printStackTrace()
                    return false
                }
            }
            validText = text
            return true
        }
    }

    private companion object {

        // Views without an id get one derived from their identity hash.
        private val TextView.viewId: Int get() = if(id != View.NO_ID) id else System.identityHashCode(this).also {
            // Writing the id back means the same view maps to the same key on later calls.
            id = it
        }
    }

}

/**
 * Hands a field's error text to a callback that takes it as a String.
 */
fun stringErrorCallback(onError: ((String) -> Unit)?): ((CharSequence) -> Unit)? =
    onError?.let { { text: CharSequence -> it(text.toString()) } }
