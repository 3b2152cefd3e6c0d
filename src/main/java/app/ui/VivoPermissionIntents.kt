package app.ui

import app.order.PaymentController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.xc.nsla.model.Order

/**
 * Order dialogs: after an order is created, and when an unpaid order is tapped in the order list,
 * the payment screen opens for that order and WeChat payment is launched.
 */
object VivoPermissionIntents {

    /** The order dialog is replaced by the payment screen of the new order. */
    fun showOrderResult(controller: Controller, order: Order) {
        controller.router.replaceTopController(paymentTransaction(order))
        PaymentLauncher.launch(order)
    }

    /** An unpaid order from the list: its payment screen opens above the list and payment resumes. */
    fun requestCancel(controller: Controller, order: Order) {
        controller.router.pushController(paymentTransaction(order))
        PaymentLauncher.launch(order)
    }

    private fun paymentTransaction(order: Order): RouterTransaction =
        RouterTransaction.with(PaymentController().apply { this.order = order })
}
