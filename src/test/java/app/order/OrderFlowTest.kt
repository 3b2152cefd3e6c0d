package app.order

import android.content.ClipboardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.session.BackendAccounts
import app.session.MainActivityScreen
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.wechat.WxApiManager
import com.tencent.wechat.WxResponseHandler
import com.xc.nsla.AppConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn
import util.throttle.RateLimiter

/** Store, order, payment wait, trial and order list (E1-E6) through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OrderFlowTest : MainActivityScreen() {

    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        AppConfigs.setShowPrivacy(false)
        // The order guards' last times outlive a test, while Robolectric's clock starts again for each.
        ReflectionHelpers.setField(app.ui.ActionGuard, "lastActionTime", 0L)
        ReflectionHelpers.getStaticField<RateLimiter>(ProductOrderDialog::class.java, "clickThrottle").reset()
        // The phone number is 139 followed by 10,000,000 plus a remainder of nanoTime, e.g. a
        // remainder of 5 gives 13910000005, so each test most likely gets an account with no
        // orders yet.
        BackendAccounts.signIn("139" + (10_000_000 + System.nanoTime() % 89_999_999), null)
    }

    private fun openStore() {
        start()
        waitFor("store") { text("月度加速包") != null }
    }

    @Test
    fun storeListsThePackages() {
        openStore()
        assertNotNull(text("季度加速包"))
        assertNotNull(text("新人免费"))
    }

    /** Picks the monthly package in the store and pays for it. */
    private fun payForMonthly() {
        openStore()
        tap("月度加速包")
        waitFor("order dialog") { text("马上支付") != null }
        // The package's discount, as a rate.
        assertNotNull(text("8.3折"))
        tap("马上支付")
    }

    @Test
    fun sixthUnpaidOrderIsRefusedWith1005() {
        // The five orders created through the API stay unpaid, so the order started from the
        // dialog is the sixth, and the test expects the 1005 dialog.
        repeat(5) { createOrder() }
        payForMonthly()
        waitFor("1005 dialog") { text("未支付订单超出限制") != null }
    }

    @Test
    fun paymentWaitEndsUnpaid() {
        payForMonthly()
        // The payment screen polls the order while its countdown runs; the stand-in never reports it paid.
        waitFor("timed out, still unpaid") { text("订单未完成支付") != null }
        assertNotNull(text("继续支付"))
        assertNull(text("支付成功"))
    }

    private fun paymentReply(extMsg: String?) {
        // Posts a mini-program launch response whose extMsg carries the payment result, with null
        // meaning none, the same way the payment page would receive one.
        WxApiManager.postResponse(WxResponseHandler.WX_RESP_LAUNCH_MINI_PROGRAM, WXLaunchMiniProgram.Resp().apply { this.extMsg = extMsg })
        // The replies' bus has a thread of its own; once it is idle, this reply has been handled.
        ShadowLooper.getAllLoopers().filter { it.thread.name == "微信" }.forEach { shadowOf(it).idle() }
        // The main looper then runs, so screen changes the reply caused are applied before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** E4: a mini-program reply without a payment result fails the payment; the closed page hears no later reply. */
    @Test
    fun paymentReplyWithoutAResultFailsAndTheClosedPageIgnoresLaterOnes() {
        payForMonthly()
        var page: PaymentController? = null
        // The payment page may sit on either router, so both are searched, and the page found is
        // kept for the checks made after it closes.
        waitFor("payment page") { listOf("primaryRouter", "secondaryRouter").firstNotNullOfOrNull { top(it) as? PaymentController }?.also { page = it } != null }
        paymentReply(null)
        waitFor("failed") { text("订单已过期") != null }
        tap("重新下单")
        waitFor("page closed") { page!!.isDestroyed }
        // A reply that carries a result, sent after the page is destroyed, must leave the page's
        // status at failed.
        paymentReply("{\"payResultStatus\":1}")
        assertEquals(PaymentController.PaymentStatus.State.已失败, page!!.status)
    }

    @Test
    fun trialIsGrantedOnceAndRefusedAfter() {
        openStore()
        tap("新人免费")
        waitFor("trial card") { text("领取") != null }
        tap("领取")
        waitFor("trial granted") { text("领取成功") != null }
        // Same account, local trial flag cleared: the server answers 802 and the card closes.
        AppConfigs.updateCurrentUser { trialed = 0 }
        openStore()
        tap("新人免费")
        waitFor("trial card") { text("领取") != null }
        tap("领取")
        waitFor("802 closes the card") { text("领取") == null }
        assertNull(text("领取成功"))
    }

    /**
     * Creates an unpaid monthly order directly through the backend API with the current user's
     * token, never touching the UI or its throttles, and returns the trade order number from
     * content.tradeOrder.
     */
    private fun createOrder(): String = BackendAccounts.post("xcvpn-api/order/v2/create", mapOf("userCode" to AppConfigs.currentUser!!.code,
        "packageCode" to "MONTH1", "num" to "1", "appCode" to "AC003"), AppConfigs.currentUser!!.token)["content"]["tradeOrder"].asText()

    private fun openOrders() {
        openStore()
        tap("个人中心")
        tap("订单信息")
    }

    private fun openOrderList(): RecyclerView {
        openOrders()
        waitFor("order list") { shownList() != null }
        return shownList()!!
    }

    private fun shownList() = views().filterIsInstance<RecyclerView>().firstOrNull { it.isShown }

    /** A finger drag on the list's refresh layout (up loads more). */
    private fun drag(list: RecyclerView, dy: Float) {
        // Climbs the parents from the list up to the SmartRefreshLayout, which receives the
        // gesture: down, a move by a quarter of dy, a move by all of dy, then up, 10 ms apart at
        // the layout's centre. A negative dy moves the finger up.
        var layout: View = list
        while (layout !is SmartRefreshLayout) layout = layout.parent as View
        val x = layout.width / 2f
        val y = layout.height / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + dy, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y + dy, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun emptyOrderListLeadsBackToTheStore() {
        openOrders()
        waitFor("empty state") { text("您还没有购买加速包") != null }
        tapLink("您还没有购买加速包")
        waitFor("store tab") { top() !is OrderListPage && text("月度加速包") != null }
    }

    @Test
    fun orderListLoadsTheNextPageWhenPulledUp() {
        // Eleven paid orders make two pages: the first load shows 10 rows and pulling up fetches
        // the eleventh.
        repeat(11) { backend.markPaid(createOrder()) }
        val list = openOrderList()
        waitFor("first page") { list.adapter!!.itemCount == 10 }
        drag(list, -600f)
        waitFor("second page") { list.adapter!!.itemCount == 11 }
    }

    @Test
    fun unpaidOrderIsCancelledAndItsNumberCopied() {
        val order = createOrder()
        val list = openOrderList()
        waitFor("the order") { list.adapter!!.itemCount == 1 && text(order) != null }
        // A long click on the order number is expected to copy it, which the clipboard check
        // confirms.
        text(order)!!.performLongClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(order, clipboard.primaryClip!!.getItemAt(0).text.toString())
        tap("取消订单")
        waitFor("confirm dialog") { text("是否取消订单?") != null }
        tap("确定")
        waitFor("cancelled") { text("已取消") != null }
        // Once the order is cancelled, its row no longer shows the cancel action's text.
        assertNull(text("取消订单"))
    }
}
