/*
 * Builds styled text with SpanBuilder and shows dialogs and toasts. Dialog requests become
 * messages on ToastHelper.defaultInstance, each kind under its own integer code, and each returns
 * the Boolean from the send call. buildAlignedText goes through applyLayout, which writes a
 * centered title with applyCentered and then an aligned body with applyAligned, with a 16dp spacer
 * between them only when both are present. showNoNetworkDialog and showTimeoutDialog compose these
 * builders with the dialog senders, while showToast makes a toast directly through makeToast.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.ToastHelper
import android.text.Layout
import android.widget.Toast
import app.input.SpanBuilder
import layout.showToast as makeToast
import layout.updateToastView
import model.ItemState
import model.SingleItemState
import app.util.Dimens.DpConverter
import app.graphics.DrawableUtils
import app.screen.ScreenUtil
import app.text.hasContent
import strings.withSuffix

object DialogHelper {
fun buildText(
    text: String?,
    color: Int,
    size: Int = DpConverter.dp(18)
): CharSequence {
    // Text, color and size are applied in that order to a single span.
    return SpanBuilder.build {
        text(text)
        color(color)
        size(size, false)
    }
}

fun buildAlignedText(
    first: CharSequence?,
    second: CharSequence?,
    firstColor: Int = Color.BLACK,
    firstSize: Int = DpConverter.dp(18),
    secondColor: Int = Color.BLACK,
    secondSize: Int = DpConverter.dp(16),
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER
): CharSequence {
    return SpanBuilder.build {
        // The lambda's receiver is the SpanBuilder, passed on explicitly so applyLayout can also
        // be used with an existing builder.
        applyLayout(this, first, second, firstColor, firstSize, secondColor, secondSize, alignment)
    }
}

fun applyLayout(
    builder: SpanBuilder,
    first: CharSequence?,
    second: CharSequence?,
    firstColor: Int,
    firstSize: Int,
    secondColor: Int,
    secondSize: Int,
    alignment: Layout.Alignment
): SpanBuilder {
    // A null or content-less title is skipped entirely, so no newline or centering is added for
    // it.
    if (first != null && first.hasContent()) {
        applyCentered(builder, first, firstColor, firstSize)
    }
    if (second != null && second.hasContent()) {
        // The spacer goes in only when both parts have content; with first "" and second "x", only
        // the aligned "x" is written.
        if (first.hasContent()) {
            SpanBuilder.addSpacer(builder, DpConverter.dp(16))
        }
        applyAligned(builder, second, secondColor, secondSize, alignment)
    }
    return builder
}

fun applyAligned(
    builder: SpanBuilder,
    text: CharSequence,
    color: Int,
    size: Int,
    alignment: Layout.Alignment
): SpanBuilder {
    builder.text(text)
    builder.alignment(alignment)
    builder.color(color)
    builder.size(size, false)
    return builder
}

fun applyCentered(
    builder: SpanBuilder,
    text: CharSequence,
    color: Int,
    size: Int
): SpanBuilder {
    // The title gets a "\n" suffix through withSuffix and then newLine(), so the body appended
    // afterwards by applyLayout starts on a later line.
    builder.text(text.withSuffix("\n"))
    builder.alignment(Layout.Alignment.ALIGN_CENTER)
    builder.color(color)
    builder.size(size, false)
    builder.newLine()
    return builder
}

fun showTimed(duration: Long = 0): Boolean {
    // Pending code 8 messages are removed before code 1 is sent, so one queued earlier by
    // showTimedAlt does not fire; showTimedAlt removes nothing.
    ToastHelper.defaultInstance.removeMessages(8)
    // A positive duration posts after that delay; zero or negative posts right away.
    return if (duration > 0) {
        ToastHelper.defaultInstance.sendMessageDelayed(1, duration)
    } else {
        ToastHelper.defaultInstance.sendEmptyMessage(1)
    }
}

fun showTimedAlt(duration: Long = 0): Boolean {
    return if (duration > 0) {
        ToastHelper.defaultInstance.sendMessageDelayed(8, duration)
    } else {
        ToastHelper.defaultInstance.sendEmptyMessage(8)
    }
}

fun showTextDialog(message: CharSequence?): Boolean {
    // Sent under code 11 with two fixed int arguments ahead of the message.
    return ToastHelper.defaultInstance.sendMessage(
        11, -4319565, -1, message
    )
}

/**
 * Every argument is carried inside one ItemState. Its listener receives three values,
 * where the function-dialog listener receives two.
 */
fun showCustomDialog(
    id: Int,
    icon: Drawable?,
    message: CharSequence?,
    cancelable: Boolean = false,
    tag: Any? = null,
    showCancel: Boolean = true,
    positiveText: CharSequence? = "确定",
    negativeText: CharSequence? = "取消",
    showNegative: Boolean = false,
    listener: ((Any?, Any?, Any?) -> Unit)? = null
): Boolean {
    val action = ItemState(
        id, icon, message, cancelable, tag, showCancel,
        positiveText, negativeText, showNegative, listener
    )
    // Posted under code 7; the ItemState is the message object.
    return ToastHelper.defaultInstance.sendMessage(7, obj = action)
}

fun showFunctionDialog(
    id: Int,
    icon: Drawable?,
    message: CharSequence?,
    cancelable: Boolean = false,
    tag: Any? = null,
    showCancel: Boolean = true,
    positiveText: CharSequence? = "确定",
    listener: ((Any?, Any?) -> Unit)? = null
): Boolean {
    // Same pattern under code 9, with no negative-button fields.
    val action = SingleItemState(id, icon, message, cancelable, tag, showCancel, positiveText, listener)
    return ToastHelper.defaultInstance.sendMessage(9, obj = action)
}

fun showNoNetworkDialog(): Boolean {
    val message = buildAlignedText(
        "没有可用网络",
        "您当前无网络，无法享受加速服务，请在恢复网络后重试！"
    )
    // Uses id 0 and no icon, leaving the defaults: not cancelable and no listener.
    return showFunctionDialog(0, null, message)
}

fun showToast(
    context: Context,
    message: CharSequence,
    backgroundColor: Int = -6422345,
    textColor: Int = Color.WHITE,
    duration: Int = Toast.LENGTH_SHORT
): Boolean {
    return context.makeToast {
        this.duration = duration
        updateToastView {
            // The corner radius is dpToPx of half the screen width.
            background = DrawableUtils.roundedRect(
                backgroundColor, DrawableUtils.dpToPx(ScreenUtil.screenWidth() / 2f), null, null
            )
            val paddingH = DpConverter.dp(12)
            // Only horizontal padding is set, to 12dp; top and bottom keep their current values.
            setPadding(paddingH, paddingTop, paddingH, paddingBottom)
            setTextColor(textColor)
            text = message
        }
    }
}

fun showTimeoutDialog(): Boolean {
    val message = buildAlignedText(
        "连接超时",
        "请检查您的网络环境，后再重试;" +
            "如果该问题长时间依然没有解决，请点击“联系客服”咨询;"
    )
    // Uses id 10 and relabels both buttons; showNegative keeps its default of false.
    return showCustomDialog(
        10, null, message,
        positiveText = "联系客服", negativeText = "关闭"
    )
}

fun showTextDialogSimple(message: CharSequence?): Boolean {
    return showTextDialog(message)
}
}
