package app.order

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.xc.nsla.AppConfigs
import com.xc.nsla.act.MainActivity
import com.xc.nsla.model.User
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.isShown && view.text?.toString()?.contains(text) == true -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun MainActivity.text(text: String) = findText(window.decorView, text)

    private fun MainActivity.tap(text: String) {
        var view: View = text(text) ?: error("no \"$text\" on screen")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openStore(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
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
}
