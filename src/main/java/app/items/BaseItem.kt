package app.items

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.tabs.BaseLinearLayout
import app.tabs.PagerContainerLayout
import app.util.Dimens

/**
 * A dialog: a white card centred on the backdrop, whose rows buildContent adds. Back goes to
 * onBackPressed; a tap on the backdrop counts as onButtonClick when canDismiss() allows it.
 */
abstract class BaseItem : ItemBaseController() {

    protected abstract fun buildContent(container: BaseLinearLayout)

    protected open fun canDismiss(): Boolean = true

    protected open fun onButtonClick() {}

    protected open fun onBackPressed(): Boolean = false

    override fun handleBack(): Boolean = onBackPressed() || super.handleBack()

    override fun buildContent(container: PagerContainerLayout) {
        container.setOnClickListener {
            if (canDismiss()) onButtonClick()
        }
        val card = BaseLinearLayout(container.context)
        card.orientation = LinearLayout.VERTICAL
        // The card takes its own taps, so they do not reach the backdrop.
        card.isClickable = true
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = Dimens.dpFloat(10)
        }
        card.setPadding(Dimens.dp(20), Dimens.dp(10), Dimens.dp(20), Dimens.dp(10))
        buildContent(card)
        container.addView(card, FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = Dimens.dp(30)
            rightMargin = Dimens.dp(30)
        })
    }
}
