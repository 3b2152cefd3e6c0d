/*
 * Drives the app-update flow through MainActivity. BackendStandIn publishes a version 2 APK, and
 * the start-up check shows the update dialog. The test then either follows the download into
 * WorkerService and on to the install request, or declines a forced update and watches the app try
 * to end its process. Before each test, setUp clears the backend's published update, the cached
 * storage and FileProvider's cached roots.
 */
package androidx.update

import android.app.Application
import android.content.Intent
import app.session.MainActivityScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

/**
 * App update (G1-G3) through MainActivity against the backend stand-in's update endpoint. The manual
 * check from settings is in ProfileTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppUpdateTest : MainActivityScreen() {

    private lateinit var backend: BackendStandIn
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        // A fresh start: no update published, and nothing the updater kept from an earlier test.
        ReflectionHelpers.setField(backend, "update", null)
        android.util.CachedStorage.clearAll()
        forgetFileProviderRoots()
    }

    private fun apk(): ByteArray = javaClass.getResourceAsStream("/update/update.apk")!!.readBytes()

    @Test
    fun newerVersionShowsDialogDownloadsAndAsksToInstall() {
        // Apart from the notes, the only difference from the forced test's published update is the
        // third argument: 0 here, 2 there.
        backend.publishUpdate(2, "2.0", 0, apk(), "修复问题")
        // Lets the app request package installs, so the flow can reach the install intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        start()

        waitFor("update dialog") { text("发现新版本 2.0") != null }
        tap("立即更新")

        // Robolectric only records started services, so the test builds WorkerService itself and
        // hands it the recorded intent.
        val download = shadowOf(app).nextStartedService
        assertEquals(WorkerService::class.java.name, download.component?.className)
        Robolectric.buildService(WorkerService::class.java, download).create().startCommand(0, 1)
        waitFor("install request") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_INSTALL_PACKAGE }
        // The install request must carry the downloaded file's Uri.
        assertNotNull(shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun declinedForcedUpdateExits() {
        backend.publishUpdate(2, "2.0", 2, apk(), "必须更新")
        start()
        waitFor("forced update dialog") { text("发现新版本 2.0") != null }

        var exitStatus: Int? = null
        val previous = System.getSecurityManager()
        // System.exit calls checkExit first; throwing there records the status and keeps the JVM
        // alive. checkPermission is left empty so the previous manager can be put back afterwards.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit")
            }
        })
        try {
            tap("退 出")
        } catch (e: SecurityException) {
            // The app ended its process here.
        } finally {
            System.setSecurityManager(previous)
        }
        // Declining must both finish the activity and request exit status 0.
        assertTrue(activity.isFinishing)
        assertEquals(0, exitStatus)
    }
}
