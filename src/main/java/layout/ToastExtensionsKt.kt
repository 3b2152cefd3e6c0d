/*
 * Builds and shows toasts whose content is a plain TextView message. showToast is the entry point:
 * off the main thread it reposts itself through ToastHelper, and on it it creates a Toast, adds a
 * message view if there is none, centers the text and then runs the caller's block before show.
 * updateToastView finds the existing message TextView or creates one, so styling works whether or
 * not a view exists yet. The context comes from the toast's view or, when there is no view, from
 * its mContext field read by reflection.
 */
package layout

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.ToastHelper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import kotlinx.reflect.Reflector
import app.util.Dimens
import taskrunner.CurrentThread
import app.ui2.findView

fun Toast.getToastContext(): Context {
    return Reflector.forObject(this).getField(this, "mContext", Context::class.java)
}

// ============================
// 查找消息 TextView
// ============================

fun Toast.findMessageView(): TextView? {
    // A toast whose view isn't a ViewGroup has no message view to find.
    val group = view as? ViewGroup ?: return null
    // The first TextView found wins; the lookup by android.R.id.message is only a second path.
    return group.findView(TextView::class.java, null) ?: group.findViewById(android.R.id.message)
}

// ============================
// 创建消息 TextView
// ============================

@SuppressLint("RtlHardcoded", "ObsoleteSdkInt", "ResourceType")
@Suppress("DEPRECATION")
fun Toast.createMessageView(context: Context): TextView {
    // Width is capped at 300dp, and the text shows at most two lines of 14sp with an ellipsis at
    // the end.
    val messageView = TextView(context).apply {
        id = android.R.id.message
        with(Dimens) {
            maxWidth = 300.dp
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            elevation = 2.dpFloat
            gravity = Gravity.CENTER
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lineHeight = 20.dp
            } else {
                setLineSpacing(6.dpFloat, 1f)
            }
        }
        textSize = 14f
    }

    // The new TextView becomes the toast's whole view, replacing any earlier one.
    setView(messageView)

    return messageView
}

// ============================
// 设置重力
// ============================

fun Toast.setToastGravity(
    gravity: Int,
): Toast = updateToastView {
    // Sets the gravity of the message text inside its view, not the toast's position on screen.
    this.gravity = gravity
}

fun Toast.updateToastView(
    block: TextView.() -> Unit,
): Toast {
    val messageView =
        findMessageView()
            ?: createMessageView(view?.context ?: getToastContext())
    block(messageView)
    return this
}

fun Context.showToast(block: Toast.() -> Unit): Boolean {
    val onMainThread = CurrentThread.isMain

    var result = false

    if (!onMainThread) {
        // Off the main thread, the call is handed to ToastHelper.post and this call returns false,
        // whatever happens later.
        ToastHelper.defaultInstance.post { showToast(block) }
        return false
    }

    Toast(this).run {
        try {
            // The view is created before the gravity is set, so updateToastView finds this view
            // instead of making another. Gravity is set before block, so block can override it.
            if (view == null)
                createMessageView(this@showToast)
            setToastGravity(Gravity.CENTER_HORIZONTAL)
            block()
            show()
            result = true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    return result
}
