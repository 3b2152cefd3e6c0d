/*
 * Limits a TextView to maxLength characters as an InputFilter, and whenever an edit is cut or
 * refused it runs the error action and, for a positive delay, posts the clear action on the view
 * after delayMillis.
 */
package app.input

import android.text.InputFilter
import android.text.Spanned
import android.widget.TextView
import app.support.tryRun

open class LengthLimitFilter(
    private val view: TextView,
    private val maxLength: Int,
    private val clearErrorAction: (() -> Unit)?,
    private val delayMillis: Long,
    private val setErrorAction: () -> Unit,
) : InputFilter {

    /**
     * Sets the view's error text on overflow, and clears it later only when delayMillis is
     * positive.
     */
    constructor(
        view: TextView,
        maxLength: Int,
        error: CharSequence,
        delayMillis: Long
    ) : this(
        view,
        maxLength,
        if (delayMillis > 0L) ({ view.error = null }) else null,
        delayMillis,
        { view.error = error }
    )

    // One stable instance, so a pending clear can be removed before posting again
    private val clearErrorRunnable: Runnable? = clearErrorAction?.let { action -> Runnable { action() } }

    protected open fun scheduleClear() {
        val action = clearErrorRunnable ?: return
        if (delayMillis > 0L) {
            view.apply {
                // Removing first restarts the countdown instead of queueing a second clear.
                removeCallbacks(action)
                postDelayed(action, delayMillis)
            }
        }
    }

    protected open fun showErrorAndScheduleClear() {
        setErrorAction.tryRun()
        scheduleClear()
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Room left once the replaced range is gone. Example: maxLength 10, 8 characters kept,
        // five pasted: rem is 2, so two are kept.
        var rem = maxLength - (dest.length - (dend - dstart))
        if (rem <= 0) {
            showErrorAndScheduleClear()
            return ""
        }
        if (rem >= end - start) {
            return null
        }
        showErrorAndScheduleClear()
        rem += start
        // Stepping back keeps a surrogate pair from being split at the cut.
        if (Character.isHighSurrogate(source[rem - 1])) {
            if (--rem == start) {
                showErrorAndScheduleClear()
                return ""
            }
        }

        return source.subSequence(start, rem)
    }

}
