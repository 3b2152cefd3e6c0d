package androidx.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.AppUpdateHelper
import com.xc.nsla.act.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.robolectric.util.ReflectionHelpers
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import java.security.Permission

/** App update (G1-G3) through MainActivity against the backend stand-in's update endpoint. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppUpdateTest {

    private lateinit var backend: BackendStandIn
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        // A fresh start: no update published, and nothing the updater kept from an earlier test.
        ReflectionHelpers.setField(backend, "update", null)
        android.util.h_2.b.clearAll()
    }

    /** Robolectric leaves the activity alive; ending it detaches it from the updater, as on a device. */
    @After
    fun tearDown() {
        activities.forEach { it.pause().stop().destroy() }
    }

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { activities += it }.setup().get()

    private fun apk(): ByteArray = javaClass.getResourceAsStream("/update/update.apk")!!.readBytes()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text?.toString()?.contains(text) == true -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun MainActivity.textOnScreen(text: String) = findText(window.decorView, text)

    @Test
    fun newerVersionShowsDialogDownloadsAndAsksToInstall() {
        backend.publishUpdate(2, "2.0", 0, apk(), "修复问题")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = start()

        waitFor("update dialog") { activity.textOnScreen("发现新版本 2.0") != null }
        activity.textOnScreen("立即更新")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val download = shadowOf(app).nextStartedService
        assertEquals(WorkerService::class.java.name, download.component?.className)
        Robolectric.buildService(WorkerService::class.java, download).create().startCommand(0, 1)
        waitFor("install request") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_INSTALL_PACKAGE }
        assertNotNull(shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun declinedForcedUpdateExits() {
        backend.publishUpdate(2, "2.0", 2, apk(), "必须更新")
        val activity = start()
        waitFor("forced update dialog") { activity.textOnScreen("发现新版本 2.0") != null }

        var exitStatus: Int? = null
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit")
            }
        })
        try {
            activity.textOnScreen("退 出")!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        } catch (e: SecurityException) {
            // The app ended its process here.
        } finally {
            System.setSecurityManager(previous)
        }
        assertTrue(activity.isFinishing)
        assertEquals(0, exitStatus)
    }

    @Test
    fun manualCheckWithNoUpdateSaysLatest() {
        val activity = start()
        // The automatic check of onResume runs first; a manual check during it answers "Checking".
        waitFor("automatic check") { !AppUpdater.checking && AppUpdater.lastCheckResponse != null }
        AppUpdateHelper.checkUpdateManually(activity)
        waitFor("no-update dialog") { activity.textOnScreen("已是最新版本") != null }
    }
}
