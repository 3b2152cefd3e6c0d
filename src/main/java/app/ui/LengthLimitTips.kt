/*
 * Creates LengthLimitFilters that cap a TextView at 4 or 11 characters and report an over-limit
 * message. Both wrappers delegate to createLengthTip, which chooses between the filter showing the
 * message itself or handing it to a callback.
 */
@file:JvmName("LengthLimitTips")

package app.ui

import android.content.Context
import android.widget.TextView
import app.context.ApplicationHolder
import app.support.tryApply
import com.xc.nsla.R
import app.input.LengthLimitFilter
import app.res.ContextHelper

fun createLengthLimitTip(
    view: TextView,
    onStrongFeedback: ((String) -> Unit)?
): LengthLimitFilter {
    return createLengthTip(view, 4, onStrongFeedback)
}

fun createMobileLengthTip(
    view: TextView,
    onStrongFeedback: ((String) -> Unit)?
): LengthLimitFilter {
    return createLengthTip(view, 11, onStrongFeedback)
}

fun createLengthTip(
    view: TextView,
    maxLength: Int,
    onStrongFeedback: ((String) -> Unit)?
): LengthLimitFilter {
    val context: Context? = view.context
    // Falls back to the application context when the view has none.
    val message = ContextHelper.getString(context ?: ApplicationHolder.getApplication(), R.string.error_exceed_length_limit)
    // With no callback, the filter gets the message and 2000L itself; otherwise it gets null and
    // 0L, and the callback receives the message through tryApply.
    return if (onStrongFeedback == null) {
        LengthLimitFilter(view, maxLength, message, 2000L)
    } else {
        LengthLimitFilter(view, maxLength, null, 0L) { onStrongFeedback.tryApply(message) }
    }
}
