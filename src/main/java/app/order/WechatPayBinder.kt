/*
 * Acts as the payment-method row's init: it styles the row as a card and adds the right-aligned
 * WeChat Pay label through ProductOrderDialog.addRightText.
 */
package app.order

import app.tabs.PagerContainerLayout
import app.ui.ViewHelpers

internal object WechatPayBinder : (PagerContainerLayout) -> Unit {
    override fun invoke(target: PagerContainerLayout) {
        configurePayment(target)
    }

    private fun configurePayment(element: PagerContainerLayout) {
        ViewHelpers.styleCard(element)
        ProductOrderDialog.addRightText(element, "微信支付")
    }
}
