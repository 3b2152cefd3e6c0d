/*
 * Turns a price into rich text made of a ￥ sign and the value formatted to two decimals, sized
 * through size(16) and size(32). ProductOrderDialog uses it to re-render the observed order total.
 */
package app.order

import app.input.SpanBuilder as RichTextFactory
import app.ui.VpnUtils.formatTwoDecimal

internal object PriceTextMapper : (Double) -> CharSequence {
    override fun invoke(value: Double): CharSequence {
        return formatPrice(value)
    }

    private fun formatPrice(value: Double): CharSequence {
        return RichTextFactory.build {
            text("￥")
            size(16, true)
            text(formatTwoDecimal(value))
            size(32, true)
        }
    }
}
