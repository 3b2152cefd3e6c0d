/*
 * Sets fixed horizontal padding of 15 dp and a fixed label on a cancel button.
 */
package app.order

import android.widget.TextView
import app.util.Dimens

internal object CancelButtonStyler : (TextView) -> Unit {
    override fun invoke(button: TextView) {
        button.setPadding(Dimens.DpConverter.toPx(15), button.paddingTop, Dimens.DpConverter.toPx(15), button.paddingBottom)
        button.text = "取消订单"
    }
}
