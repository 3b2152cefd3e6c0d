/*
 * Shows a bold message under an icon above a row of two buttons, built from state. Every way out
 * goes through performAction: the two buttons, back and onButtonClick. It dismisses first, then
 * reports the action and a button code to the optional listener and to ToastHelper. handleMessage
 * handles codes 2 and 7 and passes all other codes to BaseItem. state must be set before any
 * override or buildContent runs.
 */
package app.items

import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.os.ToastHelper
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.ui.createTabText
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import layout.setTopDrawable
import layout.setTypefaceStyle
import app.util.Dimens
import model.ItemState

/**
 * A message with an icon and two buttons. Each result goes to state.listener and to ToastHelper.sendMessage.
 */
open class DualButtonItem : BaseItem() {

    /**
     * This is lateinit. Any read before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var state: ItemState

    // action 5 is the positive button, 3 closes; button tells what triggered it
    private fun performAction(action: Int, button: Int) {
        // Dismissing comes first, so the listener and the broadcast run after the item has closed.
        dismiss()
        val listener = state.listener
        // The boolean is true only for action 5. A null listener is skipped, but the broadcast
        // below still happens.
        listener?.invoke(action == 5, button, state.extra)
        ToastHelper.defaultInstance.sendMessage(action, state.id, button, state.extra)
    }

    override fun onBackPressed(): Boolean {
        if (state.isCancelable) {
            performAction(3, 1)
        }
        // Back is always consumed, even when not cancelable. In that case nothing is reported and
        // the item stays open.
        return true
    }

    override fun handleMessage(message: Message): Boolean {
        return when (message.what) {
            // Non-persistent items close on code 2. Either way it returns false, so the message is
            // not reported as handled.
            2 -> {
                if (!state.isPersistent) {
                    dismiss()
                }
                false
            }
            7 -> {
                // An item whose id is 0 never matches. Otherwise it returns true only when the
                // message's ItemState has the same id; for example, ids 4 and 4 give true and 4
                // and 5 give false.
                if (state.id != 0) {
                    // This local shadows the field, so the field is reached through this.state.
                    val state = message.obj as ItemState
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
        // Button code 2 marks this path. The row's buttons report 0 and back reports 1.
        performAction(3, 2)
    }

    override fun buildContent(container: BaseLinearLayout) {
        val view = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(container), 0))
        LayoutHelper.addView(container, view, view.layoutParams)
        view.apply {
            text = null
            gravity = Gravity.CENTER_HORIZONTAL
            // Leaves 16dp between the top icon and the message text.
            compoundDrawablePadding = Dimens.dp(16)
            setTopDrawable(state.icon)
            textSize = 18f
            setTextColor(Color.BLACK)
            setTypefaceStyle(Typeface.BOLD)
            setLineSpacing(0f, 1f)
            text = state.message
            // Replaces the params used by addView with centered wrap-content params and a 20dp top
            // margin.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                LayoutParamsUtil.setTopMargin(this, Dimens.dp(20))
            }
        }

        val buttons = ViewFactories.linearLayout(ViewUtils.wrapContext(LayoutHelper.getContext(container), 0))
        LayoutHelper.addView(container, buttons, buttons.layoutParams)

        // The negative button is added before the positive one, so it comes first in the row's
        // child order.
        buttons.createTabText {
            text = state.negativeText
            setOnClickListener { performAction(3, 0) }
        }

        buttons.createTabText {
            text = state.positiveText
            setOnClickListener { performAction(5, 0) }
        }

        if (state.isRtl) {
            // Sets the row's layout direction to right-to-left only when isRtl is true. Otherwise
            // the row keeps its inherited direction.
            ViewCompat.setLayoutDirection(buttons, ViewCompat.LAYOUT_DIRECTION_RTL)
        }
        // Replaces the row's params with full width and a fixed 50dp height.
        buttons.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.dp(50))
    }
}
