package com.xc.nsla.act

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.DeviceSelectController
import app.items.DualButtonItem
import app.items.PrivacyPolicyController
import app.login.LoginController
import app.pager.PagerController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Sign-in through MainActivity against the backend stand-in: splash routes a new user to login,
 * the privacy card, the SMS captcha, login, the field checks and the four-device picker.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var activity: MainActivity
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = BackendStandIn.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A new user: the splash hands over to login, which opens the privacy card on top.
        waitFor { top("primaryRouter") is PrivacyPolicyController }
    }

    private fun router(name: String): Router =
        conductor.ConductorActivity::class.java.getDeclaredField(name).let {
            it.isAccessible = true
            it.get(activity) as Router
        }

    private fun top(name: String): Controller? = router(name).backstack.lastOrNull()?.controller

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun views(root: View = activity.window.decorView): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** Clicks the view whose text is exactly [text], or (exact = false) starts with it. */
    private fun click(text: String, exact: Boolean = true) {
        views().filterIsInstance<TextView>().first {
            val shown = it.text?.toString()?.trim() ?: ""
            if (exact) shown == text else shown.startsWith(text)
        }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun field(id: Int): EditText = views().filterIsInstance<EditText>().first { it.id == id }

    /** Signs the phone in from another device through the stand-in's own API. */
    private fun signInElsewhere(phone: String, device: String) {
        post("xcvpn-auth/sms/captcha", "{\"phoneNumber\":\"$phone\"}")
        post("xcvpn-auth/login", "{\"phoneNumber\":\"$phone\",\"code\":\"${backend.lastCaptcha(phone)}\",\"deviceCode\":\"$device\",\"deviceName\":\"$device\"}")
    }

    private fun post(path: String, json: String) {
        val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        connection.inputStream.use { it.readBytes() }
    }

    /** Past the privacy card, with a captcha the stand-in issued for the phone. */
    private fun requestCaptcha(phone: String) {
        click("同意")
        field(1).setText(phone)
        click("获取验证码")
        waitFor { backend.lastCaptcha(phone) != null }
    }

    @Test
    fun newUserIsRoutedToLoginUnderThePrivacyCard() {
        assertTrue(router("primaryRouter").backstack.first().controller is LoginController)
        click("同意")
        assertTrue(top("primaryRouter") is LoginController)
        assertFalse(AppConfigs.isShowPrivacy)
    }

    @Test
    fun emptyMobileShowsItsError() {
        click("同意")
        click("阅读并同意", exact = false)
        click("登录/注册")
        assertEquals(activity.getString(R.string.error_invalid_mobile_length),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(top("primaryRouter") is LoginController)
    }

    @Test
    fun captchaThenLoginLandsOnHome() {
        requestCaptcha("13800000001")
        field(2).setText(backend.lastCaptcha("13800000001"))
        click("阅读并同意", exact = false)
        click("登录/注册")
        waitFor { top("primaryRouter") is PagerController }
        assertEquals("13800000001", AppConfigs.currentMobile)
    }

    @Test
    fun fullAccountPicksADeviceToLogOff() {
        for (device in 1..4) signInElsewhere("13800000002", "other$device")
        requestCaptcha("13800000002")
        field(2).setText(backend.lastCaptcha("13800000002"))
        click("阅读并同意", exact = false)
        click("登录/注册")
        waitFor { top("secondaryRouter") is DualButtonItem }
        click("确定")
        waitFor { top("primaryRouter") is DeviceSelectController }
        val recycler = views().filterIsInstance<RecyclerView>().first()
        waitFor { recycler.childCount > 0 }
        val row = recycler.getChildAt(0)
        val x = row.left + 10f
        val y = row.top + 10f
        recycler.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        recycler.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, x, y, 0))
        click("强制退出")
        waitFor { top("primaryRouter") is PagerController }
    }
}
