package common

import android.widget.TextView
import app.ui.createGradientButton
import app.ui.createOutlinedButton
import app.tabs.BaseLinearLayout

/** The two buttons of a button bar: the filled (primary) and the outlined (secondary) one. */
object ButtonBuilders {
    fun primaryButton(parent: BaseLinearLayout, init: (TextView) -> Unit): TextView =
        parent.createGradientButton { init(this) }

    fun secondaryButton(parent: BaseLinearLayout, init: (TextView) -> Unit): TextView =
        parent.createOutlinedButton { init(this) }
}
