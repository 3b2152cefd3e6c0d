package com.xc.nsla.act

import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.DeviceSelectController
import app.items.DualButtonItem
import app.items.PrivacyPolicyController
import app.login.LoginController
import app.pager.PagerController
import app.session.BackendAccounts
import app.session.MainActivityScreen
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn
import org.robolectric.shadows.ShadowToast

/**
 * Sign-in through MainActivity against the backend stand-in: splash routes a new user to login,
 * the privacy card, the SMS captcha, login, the field checks and the four-device picker.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest : MainActivityScreen(30) {
    private lateinit var backend: BackendStandIn

    @Before
    fun openLogin() {
        backend = BackendStandIn.start()
        start()
        // A new user: the splash hands over to login, which opens the privacy card on top.
        waitFor("privacy card") { top() is PrivacyPolicyController }
    }

    /** Past the privacy card, with a captcha the stand-in issued for the phone. */
    private fun requestCaptcha(phone: String) {
        tap("同意")
        // field(1) takes the phone and field(2) the captcha, as the login tests below fill them.
        field(1).setText(phone)
        tap("获取验证码")
        waitFor("captcha") { backend.lastCaptcha(phone) != null }
    }

    @Test
    fun newUserIsRoutedToLoginUnderThePrivacyCard() {
        // The first backstack entry is the root, so login sits under the privacy card, which is on
        // top.
        assertTrue(router("primaryRouter").backstack.first().controller is LoginController)
        // Both answers show whole, their words included.
        for (answer in listOf("拒绝", "同意")) text(answer)!!.let {
            // getGlobalVisibleRect gives only the part left after clipping; a 40 px button cut by
            // 10 px yields height 30, which fails the check.
            val shown = Rect().apply { it.getGlobalVisibleRect(this) }
            assertTrue(answer, shown.height() == it.height && shown.width() == it.width)
        }
        tap("同意")
        assertTrue(top() is LoginController)
        shot("login")
        // Accepting clears the flag, so the card is not shown again.
        assertFalse(AppConfigs.isShowPrivacy)
    }

    @Test
    fun emptyMobileShowsItsError() {
        tap("同意")
        // With the agreement ticked, the empty phone is the only thing left for the check to
        // reject.
        tap("阅读并同意")
        tap("登录/注册")
        assertEquals(activity.getString(R.string.error_invalid_mobile_length),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(top() is LoginController)
    }

    @Test
    fun captchaThenLoginLandsOnHome() {
        requestCaptcha("13800000001")
        field(2).setText(backend.lastCaptcha("13800000001"))
        tap("阅读并同意")
        tap("登录/注册")
        waitFor("home") { top() is PagerController }
        assertEquals("13800000001", AppConfigs.currentMobile)
    }

    @Test
    fun fullAccountPicksADeviceToLogOff() {
        // Four other devices are signed in first, so this login finds the account full and is
        // offered the device limit dialog.
        for (device in 1..4) BackendAccounts.signInElsewhere("13800000002", "other$device")
        requestCaptcha("13800000002")
        field(2).setText(backend.lastCaptcha("13800000002"))
        tap("阅读并同意")
        tap("登录/注册")
        // The dialog is pushed on the secondary router, not the primary.
        waitFor("device limit dialog") { top("secondaryRouter") is DualButtonItem }
        tap("确定")
        waitFor("device picker") { top() is DeviceSelectController }
        val recycler = views().filterIsInstance<RecyclerView>().first()
        // Rows are bound after the device list arrives, so it waits for at least one.
        waitFor("device rows") { recycler.childCount > 0 }
        touchFirstRow(recycler)
        tap("强制退出")
        // Logging off the picked device lets the login go through to home.
        waitFor("home") { top() is PagerController }
    }
}
