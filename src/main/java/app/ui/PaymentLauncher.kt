package app.ui

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.wechat.WxApiManager
import com.xc.nsla.model.Order

/**
 * Opens the WeChat payment mini-program for an order. The result comes back on the WeChat bus as a
 * WXLaunchMiniProgram.Resp, which PaymentController handles; its polling decides the final state.
 */
object PaymentLauncher {

    /** 小程序原始id */
    private const val MINI_PROGRAM_USER_NAME = "YOUR_MINI_PROGRAM_ID"

    /** 小程序支付页面, the order is passed by its trade order number */
    private const val PAY_PAGE_PATH = "pages/pay/pay?tradeOrder="

    /**
     * False when WeChat is not registered or the request could not be sent; the payment screen then
     * stays unpaid until its countdown ends.
     */
    fun launch(order: Order): Boolean {
        return WxApiManager.launchMiniProgram(
            MINI_PROGRAM_USER_NAME,
            PAY_PAGE_PATH + order.code,
            WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        )
    }
}
