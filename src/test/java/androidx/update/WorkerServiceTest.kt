/*
 * Runs the update download in WorkerService against the APK that BackendStandIn publishes, and
 * checks the outcome by MD5. A matching digest leads to an install request and the file is kept. A
 * wrong digest gets the file deleted and starts nothing. download starts the service by hand and
 * pumps the main looper until AppUpdater reports the end; eventually then waits for the worker
 * thread's follow-up step.
 */
package androidx.update

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn
import java.io.File
import java.security.MessageDigest

/** G3: the update APK is downloaded by WorkerService, checked, and only a file that passes is offered for install. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class WorkerServiceTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The same bytes serve as the published file and as the source of the expected digest.
     */
    private val apk: ByteArray by lazy { javaClass.getResourceAsStream("/update/update.apk")!!.readBytes() }
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        forgetFileProviderRoots()
        backend.publishUpdate(2, "2.0", 0, apk, "")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        AppUpdater.init(app)
    }

    /**
     * Lower-case hex, two digits per byte; for example, the byte 0x0a becomes "0a".
     */
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** AppUpdater.apply starts the service; it is run here as the system would, until it reports the download's end. */
    private fun download(response: CheckResponse): File {
        var finished = false
        val listener = Handler.Callback { msg ->
            if (msg.what == AppUpdater.MSG_FINISH_DOWNLOADING_APK) finished = true
            // Returning false lets the message go on to its usual handling.
            false
        }
        AppUpdater.attach(listener)
        assertTrue(AppUpdater.apply(app, response, true))
        Robolectric.buildService(WorkerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 15_000
        // The main looper is idled every 20 ms so queued messages reach the listener; after 15
        // seconds the loop stops and assertTrue(finished) fails.
        while (!finished && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The listener is detached before the assertion, so a failed wait does not leave it
        // attached for later tests.
        AppUpdater.detach(listener)
        assertTrue(finished)
        return File(AppUpdater.folder, response.fileName)
    }

    /** The worker thread installs or deletes right after reporting the end. */
    private fun eventually(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for up to 5 seconds, then checks once more, so the result reflects the
        // final state.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        return condition()
    }

    /**
     * Only the digest varies between the tests; size and URL always describe the published APK.
     */
    private fun response(md5: String) = CheckResponse(
        fileMd5 = md5, fileSize = apk.size.toLong(), fileUrl = backend.baseUrl + "download/app.apk",
        packageName = "com.xc.nsla", versionCode = 2, versionName = "2.0",
    )

    @Test
    fun checkedDownloadIsOfferedForInstall() {
        val file = download(response(md5(apk)))
        assertTrue(eventually { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).nextStartedActivity.action)
        assertTrue(file.exists())
    }

    @Test
    fun downloadFailingTheDigestIsDeletedNotInstalled() {
        val file = download(response(md5("other".toByteArray())))
        assertTrue(eventually { !file.exists() })
        // nextStartedActivity is null when no activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
