/*
 * Shows a bold message under an icon with one full-width button under it, built from state. Every
 * way out goes through performAction: the button, back and onButtonClick. It dismisses first, then
 * passes a button code to the optional listener and to ToastHelper. handleMessage handles codes 2
 * and 9 and passes other codes to BaseItem. state is lateinit and must be set first.
 */
package app.items

import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.os.ToastHelper
import android.view.Gravity
import android.widget.LinearLayout
import app.support.tryBiApply
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.ui.createTabText
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import layout.setTopDrawable
import layout.setTypefaceStyle
import app.util.Dimens
import model.SingleItemState

/**
 * Single-button variant. Every way of closing reports action 5 to ToastHelper.sendMessage.
 */
open class SingleButtonItem : BaseItem() {

    lateinit var state: SingleItemState

    private fun performAction(button: Int) {
        dismiss()
        // When the listener is null this call is skipped. The broadcast below still runs.
        state.listener?.tryBiApply(button, state.extra)
        // The action is always 5, so receivers can tell the exits apart only by button: 0 for a
        // click, 1 for back, 2 for onButtonClick.
        ToastHelper.defaultInstance.sendMessage(5, state.id, button, state.extra)
    }

    override fun onBackPressed(): Boolean {
        if (state.isCancelable) {
            performAction(1)
        }
        // Back is always consumed. A non-cancelable item ignores it and stays open.
        return true
    }

    override fun handleMessage(message: Message): Boolean {
        return when (message.what) {
            2 -> {
                if (!state.isPersistent) {
                    // Non-persistent items close on code 2. The result is false either way.
                    dismiss()
                }
                false
            }
            9 -> {
                // An id of 0 never matches. Otherwise it returns true only when the message's
                // SingleItemState has the same id.
                if (state.id != 0) {
                    // This local shadows the field, so this.state is the item's own state.
                    val state = message.obj as SingleItemState
                    state.id == this.state.id
                } else {
                    false
                }
            }
            else -> super.handleMessage(message)
        }
    }

    override fun canDismiss(): Boolean {
        return state.isCancelable
    }

    override fun onButtonClick() {
        performAction(2)
    }

    override fun buildContent(container: BaseLinearLayout) {
        val view = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(container), 0))
        LayoutHelper.addView(container, view, view.layoutParams)
        view.apply {
            text = null
            gravity = Gravity.CENTER_HORIZONTAL
            compoundDrawablePadding = Dimens.dp(16)
            setTopDrawable(state.icon)
            textSize = 18f
            setTextColor(Color.BLACK)
            setTypefaceStyle(Typeface.BOLD)
            setLineSpacing(0f, 1f)
            text = state.message
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                LayoutParamsUtil.setTopMargin(this, Dimens.dp(20))
            }
        }

        // The button is added straight to the container under the message. Its params are then
        // replaced with full width and a 50dp height.
        container.createTabText {
            text = state.buttonText
            setOnClickListener { performAction(0) }
        }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.dp(50))
    }
}
