/*
 * Runs the profile tab and the account screens it leads to inside MainActivity against
 * BackendStandIn, checking both the UI and the backend's state. Each test signs in a fresh phone
 * number, starts MainActivity and switches the home pager to its third tab. Screens are then
 * opened by tapping their texts, and each arrival is awaited through the controller on top of the
 * primary or secondary router. Notices are read from the toasts the shadow application recorded.
 * The backend's accounts and devices are read from its private fields by reflection.
 */
package app.account

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.ToastHelper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.items.DualButtonItem
import app.login.LoginController
import app.order.TrialRewardController
import app.session.BackendAccounts
import app.session.MainActivityScreen
import com.xc.nsla.AppConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn
import java.io.File

/**
 * The profile tab and the account screens it opens (F1, F3-F9, H1, H2, H4), through MainActivity against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : MainActivityScreen(30) {
    private lateinit var backend: BackendStandIn
    private var phone = ""

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        // A fresh start: no update published, and nothing kept from an earlier test.
        ReflectionHelpers.setField(backend, "update", null)
        android.util.CachedStorage.clearAll()
        // A new number per test keeps this test's account apart from those made before.
        phone = uniquePhone()
        AppConfigs.setShowPrivacy(false)
    }

    /**
     * For a non-negative nanoTime the remainder lies in 0..89_999_998, so the suffix spans
     * 10_000_000..99_999_998 and the whole number has 11 digits.
     */
    private fun uniquePhone() = "137" + (10_000_000 + System.nanoTime() % 89_999_999)

    /** Signs [phone] in on this device (as login does), opens MainActivity and its profile tab. */
    private fun openProfile() {
        // Signs in on the backend and records the number locally, so the app starts as a signed-in
        // user.
        BackendAccounts.signIn(phone, null)
        AppConfigs.setCurrentMobile(phone)
        start()
        waitFor("home") { views().any { it is ViewPager2 } }
        // The home pager's own message switches to its third tab, 个人中心.
        ToastHelper.defaultInstance.sendMessage(14, 2)
        // The first ViewPager2 found is taken as the home pager; index 2 is the profile tab.
        waitFor("profile tab") { views().filterIsInstance<ViewPager2>().first().currentItem == 2 }
    }

    /** A notice the app showed as a toast (DialogHelper.showTextDialog / showToast). */
    private fun toast(text: String): Boolean = shadowOf(activity.application).shownToasts.any {
        // The text is read from the toast's view through android.R.id.message; a toast with no
        // view never matches.
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true
    }

    private fun devicesAtBackend(): Set<String> {
        // Looks up the phone's account in the backend's private map, then returns its device keys;
        // no account gives an empty set.
        val accounts = ReflectionHelpers.getField<Map<String, Any>>(backend, "accountsByPhone")
        val account = accounts[phone] ?: return emptySet()
        return ReflectionHelpers.getField<Map<String, Any>>(account, "devices").keys
    }

    /** A page's title bar (TextBaseController) sits above the page's first row, not over it. */
    private fun assertBelowTitleBar(title: String, row: String) {
        // Only the views of the primary router's top controller are searched, so texts on other
        // pages cannot be mistaken for the title.
        val page = views(top("primaryRouter")!!.view!!).filterIsInstance<TextView>()
        val bar = page.first { it.text.toString() == title }.parent as View
        // getLocationInWindow fills [x, y]; y plus the height is the bar's bottom edge. For
        // example, a bar at y 40 with height 56 ends at 96, so the row must start at 96 or lower.
        val barBottom = IntArray(2).also { bar.getLocationInWindow(it) }[1] + bar.height
        val rowTop = IntArray(2).also { page.first { it.text.toString() == row }.getLocationInWindow(it) }[1]
        assertTrue("\"$row\" lies under the title bar", rowTop >= barBottom)
    }

    private fun openSettings() {
        tap("设置")
        waitFor("settings") { top("primaryRouter") is SettingsController }
    }

    @Test
    fun profileShowsTheAccountAndItsRows() {
        openProfile()
        // The account row and the bound-phone row both show the signed-in number.
        waitFor("phone shown") { views().filterIsInstance<TextView>().count { it.isShown && it.text.toString() == phone } >= 2 }
        shot("profile")
        // The row text doubles as the assertion message, so a failure names the missing row.
        for (row in listOf("绑定手机", "订单信息", "登录设备", "帮助中心", "我的客服", "设置")) assertNotNull(row, text(row))
        // A new user is offered the trial: the card opens the trial page.
        waitFor("trial card") { text("天体验卡") != null }
        tap("天体验卡")
        waitFor("trial page") { top("primaryRouter") is TrialRewardController }
    }

    @Test
    fun settingsKeepsAutoReconnectAndChecksForUpdates() {
        openProfile()
        openSettings()
        assertBelowTitleBar("设置", "网络中断自动重连")
        shot("settings")
        // Reading the setting first makes the check hold whatever value was saved: the toggle must
        // start from it, and one click must flip it in AppConfigs.
        val before = AppConfigs.isAutoRetry
        // The first visible CheckBox on the page is taken as the reconnect toggle.
        val toggle = views().filterIsInstance<CheckBox>().first { it.isShown }
        assertEquals(before, toggle.isChecked)
        toggle.performClick()
        assertEquals(!before, AppConfigs.isAutoRetry)
        // The manifest's version.
        assertNotNull(text("v1.0"))
        tap("更新")
        // The check shows a toast first; since setUp published no update, the "latest version"
        // text must follow.
        waitFor("check started") { toast("开始检查更新") }
        waitFor("update check answered") { text("已是最新版本") != null }
    }

    /** H4: the settings rows open the system's notification and battery pages; a ROM with no auto-start page gets the help centre. */
    @Test
    fun settingsRowsOpenTheSystemPages() {
        openProfile()
        openSettings()
        tap("通知设置")
        // nextStartedActivity returns started activities in order, one per tap.
        val notifications = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        assertEquals(activity.packageName, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        tap("忽略电池优化")
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
        tap("允许后台运行")
        waitFor("help page") { top() is HelpCenterPage }
    }

    @Test
    fun accountPageShowsThePhoneAndLogOutReturnsToLogin() {
        openProfile()
        openSettings()
        tap("账号")
        waitFor("account page") { top("primaryRouter") is AccountController }
        shot("account")
        assertNotNull(text(phone))
        (top("primaryRouter") as AccountController).goBack()
        waitFor("settings again") { top("primaryRouter") is SettingsController }
        tap("退出登录")
        // The confirmation is a DualButtonItem on the secondary router, above the settings page.
        waitFor("log-out dialog") { top("secondaryRouter") is DualButtonItem }
        tap("确定退出")
        // Log-out must leave LoginController at the root of the primary back stack.
        waitFor("login") { router("primaryRouter").backstack.firstOrNull()?.controller is LoginController }
        assertNull(AppConfigs.currentUser)
        // The backend must also drop this device's fingerprint from the account.
        assertFalse(AppConfigs.fingerprint in devicesAtBackend())
    }

    @Test
    fun boundPhoneIsChangedAfterTheOldOneIsVerified() {
        openProfile()
        tap("绑定手机")
        waitFor("verify page") { top("primaryRouter") is PhoneVerifyFragment }
        shot("phone-verify")
        // The first field must already hold the current number.
        assertEquals(phone, field(1).text.toString())
        tap("获取验证码")
        // The captcha is read back from the backend, not from anything shown on the device.
        waitFor("captcha for the old phone") { backend.lastCaptcha(phone) != null }
        field(2).setText(backend.lastCaptcha(phone))
        tap("重绑验证")
        waitFor("rebind page") { top("primaryRouter") is PhoneRebindController }
        val newPhone = uniquePhone()
        field(1).setText(newPhone)
        tap("获取验证码")
        waitFor("captcha for the new phone") { backend.lastCaptcha(newPhone) != null }
        field(2).setText(backend.lastCaptcha(newPhone))
        tap("绑定新号码")
        waitFor("rebound") { AppConfigs.currentMobile == newPhone }
        waitFor("success notice") { toast("绑定成功") }
        // Back on the profile tab, the bound-phone row follows the new number.
        waitFor("profile shows the new phone") {
            // The rebind page must be gone, and a visible TextView that is not an edit field must
            // show the new number.
            top("primaryRouter") !is PhoneRebindController &&
                views().any { it is TextView && it !is EditText && it.isShown && it.text.toString() == newPhone }
        }
        // The backend now holds the account under the new number.
        assertNotNull(ReflectionHelpers.getField<Map<String, Any>>(backend, "accountsByPhone")[newPhone])
    }

    @Test
    fun phoneChangeRefusesAWrongCaptchaAndTheSamePhone() {
        openProfile()
        tap("绑定手机")
        waitFor("verify page") { top("primaryRouter") is PhoneVerifyFragment }
        tap("重绑验证")
        // An empty captcha is refused on the field itself with the length error.
        assertEquals(activity.getString(com.xc.nsla.R.string.error_invalid_captcha_length), field(2).error?.toString())
        tap("获取验证码")
        waitFor("captcha") { backend.lastCaptcha(phone) != null }
        val right = backend.lastCaptcha(phone)!!
        // Picks a code that surely differs from the real one: "1111" when the real one is "0000",
        // else "0000".
        field(2).setText(if (right == "0000") "1111" else "0000")
        tap("重绑验证")
        waitFor("wrong captcha message") { text("账号或验证码错误") != null }
        // A wrong code keeps the user on the verify page.
        assertTrue(top("primaryRouter") is PhoneVerifyFragment)
        tap("确定")
        field(2).setText(right)
        tap("重绑验证")
        waitFor("rebind page") { top("primaryRouter") is PhoneRebindController }
        // Reusing the current number must be refused with a toast, and the backend must then hold
        // no captcha for it.
        field(1).setText(phone)
        tap("获取验证码")
        waitFor("same phone message") { toast("当前手机号码无需重新绑定") }
        assertNull(backend.lastCaptcha(phone))
    }

    @Test
    fun devicesAreListedAndOneIsLoggedOff() {
        openProfile()
        // Adds a second device for the same number on the backend alone.
        BackendAccounts.signInElsewhere(phone, "tablet-$phone")
        tap("登录设备")
        waitFor("devices page") { top("primaryRouter") is DeviceSelectController }
        val recycler = views().filterIsInstance<RecyclerView>().first { it.isShown }
        waitFor("device row") { recycler.childCount == 1 }
        assertNotNull(text("tablet-$phone"))
        touchFirstRow(recycler)
        tap("强制退出")
        waitFor("device logged off") { "tablet-$phone" !in devicesAtBackend() }
        waitFor("row gone") { recycler.childCount == 0 }
        // Only the other device is logged off; this device's fingerprint stays registered.
        assertTrue(AppConfigs.fingerprint in devicesAtBackend())
    }

    @Test
    fun accountIsDeletedAfterItsConfirmations() {
        openProfile()
        openSettings()
        tap("账号")
        waitFor("account page") { top("primaryRouter") is AccountController }
        tap("注销")
        waitFor("cancel page") { top("primaryRouter") is AccountCancelPage }
        // Continue stays disabled until the agreement text is tapped.
        assertFalse(text("继续")!!.isEnabled)
        tap("我已阅读并同意上述内容")
        assertTrue(text("继续")!!.isEnabled)
        tap("继续")
        waitFor("confirm dialog") { top("secondaryRouter") is DualButtonItem }
        tap("确定注销")
        waitFor("login") { router("primaryRouter").backstack.firstOrNull()?.controller is LoginController }
        // The backend no longer holds an account for the number.
        assertNull(ReflectionHelpers.getField<Map<String, Any>>(backend, "accountsByPhone")[phone])
    }

    @Test
    fun aboutExportsTheLogIntoThePickedFolder() {
        openProfile()
        openSettings()
        tap("关于")
        waitFor("about page") { top("primaryRouter") is AboutController }
        shot("about")
        for (row in listOf("《用户协议》", "《隐私政策》", "无广告无插件")) assertNotNull(row, text(row))
        // A long press on the page's image starts the log export, which first asks for a folder.
        views().filterIsInstance<ImageView>().first { it.isShown && it.hasOnLongClickListeners() }.performLongClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The user picks a folder of a documents provider.
        Robolectric.setupContentProvider(PickedFolder::class.java, PickedFolder.AUTHORITY)
        val folder = DocumentsContract.buildTreeDocumentUri(PickedFolder.AUTHORITY, "logs")
        // Returning the tree Uri as the picker's result starts the export into PickedFolder.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(folder))
        // Waiting for either notice ends the wait at once on failure, and the next line then
        // reports it.
        waitFor("export notice") { toast("日志提取成功") || toast("日志提取失败") }
        assertTrue(toast("日志提取成功"))
        // The export must have written a non-empty .zip file into the folder.
        assertTrue(PickedFolder.dir(activity).listFiles()!!.any { it.name.endsWith(".zip") && it.length() > 0 })
    }

    @Test
    fun helpCentreOpensItsWebPage() {
        openProfile()
        tap("帮助中心")
        waitFor("help page") { top("primaryRouter") is HelpCenterPage }
        val web = views().filterIsInstance<android.webkit.WebView>().first()
        assertEquals("https://login.example/helpcenter/#/android/network", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun contactSavesTheQrAndDialsTheNumber() {
        openProfile()
        tap("我的客服")
        waitFor("contact page") { top("primaryRouter") is ContactPage }
        views().filterIsInstance<ImageView>().first { it.isShown && it.hasOnLongClickListeners() }.performLongClick()
        waitFor("saved notice") { toast("已保存到系统相册") }
        // MediaStore keeps its dates in seconds.
        val saved = shadowOf(activity.contentResolver).insertStatements.last().contentValues
        // DATE_ADDED must be in seconds; a value in milliseconds would exceed the current time in
        // seconds.
        assertTrue(saved.getAsLong(MediaStore.MediaColumns.DATE_ADDED) <= System.currentTimeMillis() / 1000)
        tapLink("客服电话")
        val dial = shadowOf(activity).nextStartedActivity
        // Either dialing action is accepted.
        assertTrue(dial.action == Intent.ACTION_DIAL || dial.action == Intent.ACTION_CALL)
        assertEquals("tel:13000000000", dial.data.toString())
    }

    /** A folder the system picker could return: creates documents and opens them for writing. */
    class PickedFolder : ContentProvider() {
        /**
         * dir is the real folder behind every document of this provider, and it is created on
         * demand.
         */
        companion object {
            const val AUTHORITY = "app.account.picked"
            fun dir(context: Context) = File(context.filesDir, "picked").apply { mkdirs() }
        }

        /**
         * Handles only createDocument. It makes an empty file named by the display name and
         * answers with a document Uri under the tree whose id is "logs/<name>".
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            if (method != "android:createDocument") return null
            val name = extras!!.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)!!
            File(dir(context!!), name).createNewFile()
            val parent = extras.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
            return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, "logs/$name")) }
        }

        /**
         * The part of the document id after the first slash names the file in dir; for example,
         * "logs/app.zip" gives "app.zip".
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir(context!!), uri.lastPathSegment!!.substringAfter('/')), ParcelFileDescriptor.parseMode(mode))

        /**
         * The remaining operations are not needed by the export and return null, 0 or true.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
