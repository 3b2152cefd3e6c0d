package app.order

import android.content.ClipboardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fasterxml.jackson.databind.ObjectMapper
import com.xc.nsla.AppConfigs
import com.xc.nsla.act.MainActivity
import com.xc.nsla.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn
import util.throttle.RateLimiter
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Store, order, payment wait, trial and order list (E1-E6) through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OrderFlowTest {

    private lateinit var backend: BackendStandIn
    private val mapper = ObjectMapper()
    private var phone = ""

    private val activities = mutableListOf<ActivityController<MainActivity>>()

    /** Robolectric leaves activities alive; ending them takes them off the app's message bus, as on a device. */
    @After
    fun tearDown() {
        activities.forEach { it.pause().stop().destroy() }
    }

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        phone = "139" + (10_000_000 + System.nanoTime() % 89_999_999)
        AppConfigs.setShowPrivacy(false)
        // The order guards' last times outlive a test, while Robolectric's clock starts again for each.
        ReflectionHelpers.setField(app.ui.ActionGuard, "lastActionTime", 0L)
        ReflectionHelpers.getStaticField<RateLimiter>(ProductOrderDialog::class.java, "clickThrottle").reset()
        AppConfigs.setCurrentUser(mapper.treeToValue(signIn(phone), User::class.java))
    }

    private fun post(path: String, body: Map<String, String>, token: String? = null): com.fasterxml.jackson.databind.JsonNode {
        val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        if (token != null) connection.setRequestProperty(BackendStandIn.TOKEN_HEADER, token)
        connection.outputStream.use { it.write(mapper.writeValueAsBytes(body)) }
        return connection.inputStream.use { mapper.readTree(it) }
    }

    private fun signIn(phone: String): com.fasterxml.jackson.databind.JsonNode {
        post("xcvpn-auth/sms/captcha", mapOf("phoneNumber" to phone, "appCode" to "AC003"))
        val reply = post("xcvpn-auth/login", mapOf("phoneNumber" to phone, "code" to backend.lastCaptcha(phone),
            "deviceCode" to AppConfigs.fingerprint, "appCode" to "AC003"))
        return reply["content"]
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    private fun findText(view: View, text: String, exact: Boolean = false): TextView? = when {
        view is TextView && view.isShown && view.text?.toString()?.let { if (exact) it == text else it.contains(text) } == true -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text, exact) }.firstOrNull()
        else -> null
    }

    private fun MainActivity.text(text: String) = findText(window.decorView, text)

    private fun MainActivity.tap(text: String) {
        var view: View = findText(window.decorView, text, exact = true) ?: text(text) ?: error("no \"$text\" on screen")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openStore(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { activities += it }.setup().get()
        waitFor("store") { activity.text("月度加速包") != null }
        return activity
    }

    @Test
    fun storeListsThePackages() {
        val activity = openStore()
        assertNotNull(activity.text("季度加速包"))
        assertNotNull(activity.text("新人免费"))
    }

    @Test
    fun sixthUnpaidOrderIsRefusedWith1005() {
        val token = AppConfigs.currentUser!!.token!!
        repeat(5) { post("xcvpn-api/order/v2/create", mapOf("userCode" to AppConfigs.currentUser!!.code, "packageCode" to "MONTH1", "num" to "1", "appCode" to "AC003"), token) }
        val activity = openStore()
        activity.tap("月度加速包")
        waitFor("order dialog") { activity.text("马上支付") != null }
        activity.tap("马上支付")
        waitFor("1005 dialog") { activity.text("未支付订单超出限制") != null }
    }

    @Test
    fun paymentWaitEndsUnpaid() {
        val activity = openStore()
        activity.tap("月度加速包")
        waitFor("order dialog") { activity.text("马上支付") != null }
        activity.tap("马上支付")
        // The payment screen polls the order while its countdown runs; the stand-in never reports it paid.
        waitFor("timed out, still unpaid") { activity.text("订单未完成支付") != null }
        assertNotNull(activity.text("继续支付"))
        assertNull(activity.text("支付成功"))
    }

    @Test
    fun trialIsGrantedOnceAndRefusedAfter() {
        val activity = openStore()
        activity.tap("新人免费")
        waitFor("trial card") { activity.text("领取") != null }
        activity.tap("领取")
        waitFor("trial granted") { activity.text("领取成功") != null }
        // Same account, local trial flag cleared: the server answers 802 and the card closes.
        AppConfigs.updateCurrentUser { trialed = 0 }
        val again = openStore()
        again.tap("新人免费")
        waitFor("trial card") { again.text("领取") != null }
        again.tap("领取")
        waitFor("802 closes the card") { again.text("领取") == null }
        assertNull(again.text("领取成功"))
    }

    private fun createOrder(): String = post("xcvpn-api/order/v2/create", mapOf("userCode" to AppConfigs.currentUser!!.code,
        "packageCode" to "MONTH1", "num" to "1", "appCode" to "AC003"), AppConfigs.currentUser!!.token)["content"]["tradeOrder"].asText()

    private fun openOrderList(): Pair<MainActivity, RecyclerView> {
        val activity = openStore()
        activity.tap("个人中心")
        activity.tap("订单信息")
        waitFor("order list") { activity.window.decorView.findList() != null }
        return activity to activity.window.decorView.findList()!!
    }

    private fun View.findList(): RecyclerView? = when {
        this is RecyclerView && isShown -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findList() }.firstOrNull()
        else -> null
    }

    /** A finger drag on the list's refresh layout (up loads more). */
    private fun drag(list: RecyclerView, dy: Float) {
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
    fun orderListLoadsTheNextPageWhenPulledUp() {
        repeat(11) { backend.markPaid(createOrder()) }
        val list = openOrderList().second
        waitFor("first page") { list.adapter!!.itemCount == 10 }
        drag(list, -600f)
        waitFor("second page") { list.adapter!!.itemCount == 11 }
    }

    @Test
    fun unpaidOrderIsCancelledAndItsNumberCopied() {
        val order = createOrder()
        val (activity, list) = openOrderList()
        waitFor("the order") { list.adapter!!.itemCount == 1 && activity.text(order) != null }
        activity.text(order)!!.performLongClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(order, clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.tap("取消订单")
        waitFor("confirm dialog") { activity.text("是否取消订单?") != null }
        activity.tap("确定")
        waitFor("cancelled") { activity.text("已取消") != null }
        assertNull(activity.text("取消订单"))
    }
}
