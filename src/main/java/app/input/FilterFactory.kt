/*
 * Builds Android input filters that clean typed or pasted text: digits only, decimals with one
 * point, an 11-digit phone number, an 18-character ID number allowing X only in the last slot, and
 * upper-casing. Each filter is made by a private supplier object on first read through a lazy
 * delegate, and only the phone filter is exposed, via PHONE_FILTER. The custom filters keep the
 * allowed characters of source[start, end), and the capped ones trim these to the room left beside
 * the surviving field text, with an empty result rejecting the edit.
 */
package app.input

import android.text.InputFilter
import android.text.Spanned
import strings.removeLeading

@Suppress("unused")
object FilterFactory {

    /**
     * Built by its supplier only when first read, then reused.
     */
    private val digitsFilter
            by lazy(DigitsFilterSupplier)

    private val decimalFilter
            by lazy(DecimalFilterSupplier)

    private val phoneFilter
            by lazy(PhoneFilterSupplier)

    private val idCardFilter
            by lazy(IdCardFilterSupplier)

    private val allCapsFilter
            by lazy(AllCapsFilterSupplier)

    val PHONE_FILTER: InputFilter
        get() = phoneFilter

    private object DigitsFilterSupplier : () -> InputFilter {
        override fun invoke(): InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            fun filterDigits(source: CharSequence, start: Int, end: Int): CharSequence {
                val target = source.subSequence(start, end)
                return buildString {
                    target.forEach {
                        if (it in '0'..'9') {
                            append(it)
                        }
                    }
                }
            }

            // An insertion with no digits becomes an empty string, which rejects the edit.
            filterDigits(source, start, end)
        }
    }

    private object PhoneFilterSupplier : () -> InputFilter {
        override fun invoke(): InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            fun filterPhone(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence = buildString {
                val target: CharSequence = source.subSequence(start, end)
                target.forEach {
                    if (it in '0'..'9') {
                        append(it)
                    }
                }

                if (isEmpty()) return@buildString

                // Text of the field that stays after the replaced range is removed
                val deletion: CharSequence = dest.removeRange(dstart, dend)
                // Once 11 digits survive the edit, every insertion is rejected.
                if (deletion.length >= 11) {
                    return ""
                }

                // Only insertions at the very start go through removeLeading, with a check that is
                // true for each character other than '1'.
                if (dstart == 0) {
                    removeLeading(NotOneCharCheck)
                }
                if (isEmpty()) {
                    return@buildString
                }

                // Example: 8 digits survive and "13800" is pasted, so remaining is 3 and "138" is
                // inserted.
                val remaining = 11 - deletion.length
                if (length <= remaining) {
                    return@buildString
                }

                // Keep only as many characters as still fit
                return removeRange(remaining, length)
            }

            filterPhone(source, start, end, dest, dstart, dend)
        }

        private object NotOneCharCheck : Function1<Char, Boolean> {

            override operator fun invoke(char: Char): Boolean =
                (char != '1')

        }
    }

    private object DecimalFilterSupplier : () -> InputFilter {
        override fun invoke(): InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            fun filterDecimal(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence = buildString {
                val target: CharSequence = source.subSequence(start, end)
                target.forEach {
                    if (it in '0'..'9' || it == '.') {
                        append(it)
                    }
                }

                if (isEmpty()) return@buildString

                val deletion: CharSequence = dest.removeRange(dstart, dend)
                // A point already in the surviving text drops every inserted point; otherwise only
                // the first inserted point is kept. Example: surviving "12" plus pasted "1.2.3"
                // gives "1.23".
                var containsDecimal = deletion.contains('.')
                var idx = 0
                var limit = length
                // Only one decimal point may exist in the whole field
                while (idx < limit) {
                    if (get(idx) != '.') {
                        idx++
                        continue
                    }

                    if (containsDecimal) {
                        deleteCharAt(idx)
                        // Stepping back makes the ++idx below land on the character that shifted
                        // into the deleted slot.
                        idx--
                        limit--
                    } else {
                        containsDecimal = true
                    }

                    ++idx
                }
            }

            filterDecimal(source, start, end, dest, dstart, dend)
        }
    }

    private object IdCardFilterSupplier : () -> InputFilter {
        override fun invoke(): InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            fun filterIdCard(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence = buildString {
                val target: CharSequence = source.subSequence(start, end)
                target.forEach {
                    if (it in '0'..'9' || it == 'x' || it == 'X') {
                        append(it)
                    }
                }

                // This return leaves filterIdCard itself, so input with no digit or x is rejected.
                if (isEmpty()) return ""

                val deletion: CharSequence = dest.removeRange(dstart, dend)
                // A full 18-character field rejects every insertion.
                if (deletion.length >= 18) {
                    return ""
                }

                // An 'x' is only kept as the 18th character, and then upper-cased. Checked from the
                // first one on, so each is checked at the slot it takes once those before it are dropped.
                var index = indexOf('x', ignoreCase = true)
                while (index >= 0) {
                    // Example: dstart 16 with "5x" puts the x at slot 17, giving "5X"; dstart 15
                    // with "x1" drops it, giving "1".
                    if ((dstart + index) != 17) {
                        deleteCharAt(index)
                    } else {
                        if (this[index] == 'x') {
                            setCharAt(index, 'X')
                        }
                        index++
                    }
                    index = indexOf('x', index, ignoreCase = true)
                }

                if (isEmpty()) {
                    return this
                }

                // Example: 15 characters survive and "12345" is inserted, so "123" is kept.
                val remaining = 18 - deletion.length
                if (length <= remaining) {
                    return this
                }

                return removeRange(remaining, length)
            }

            filterIdCard(source, start, end, dest, dstart, dend)
        }
    }

    private object AllCapsFilterSupplier : () -> InputFilter {
        /**
         * Uses the platform filter that upper-cases inserted letters.
         */
        override operator fun invoke(): InputFilter = InputFilter.AllCaps()
    }
}
