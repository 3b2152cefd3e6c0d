/*
 * Supplies the outlined button's text colours: translucent white when disabled, near-black when
 * pressed, and black otherwise.
 */
package app.ui

import android.graphics.Color
import app.res.StateColorBuilder

/** 描边按钮文字在各状态下的颜色。 */
object StateColors {
    fun applyColorStates(builder: StateColorBuilder) {
        builder.addState(-android.R.attr.state_enabled, 0x99FFFFFF.toInt())
        builder.addState(android.R.attr.state_pressed, 0xFF0A0A0A.toInt())
        builder.setDefaultColor(Color.BLACK)
    }
}
