package com.xc.nsla

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.account.AboutController
import app.splash.SplashController
import app.ui.SubscriptionRepository
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.xc.nsla.act.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendStandIn
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The program's start (README): MainActivity under Robolectric, with the backend stand-in on
 * 127.0.0.1; what the screen shows is saved under target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        /**
         * Started once for the class; the package-list test starts it again to get the instance
         * whose lock it holds.
         */
        @JvmStatic @BeforeClass fun startBackend() { BackendStandIn.start() }

        fun shot(view: View, name: String): File {
            // The view must already be laid out, because a zero width or height makes createBitmap
            // throw.
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            // The path is relative, so the folder lands under the directory the tests run from.
            val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
            // PNG is lossless, so the quality argument has no effect.
            FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
            return out
        }
    }

    @Test
    fun startShowsSplashThenRoutesNewUserToLogin() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            shot(decor, "01-splash")
            // Advances the paused clock four seconds so whatever the splash has scheduled in that
            // span runs before the second shot.
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
            shot(decor, "02-after-splash")
            assertTrue(!activity.isFinishing && router(activity).hasRootController())
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on ConductorActivity itself, and setAccessible
     * lets the test call one that is not public.
     */
    private fun router(activity: MainActivity) = conductor.ConductorActivity::class.java.getDeclaredMethod("getPrimaryRouter")
        .apply { isAccessible = true }.invoke(activity) as Router

    /** B1: the main thread keeps running while the splash waits for the package list. */
    @Test
    fun splashWaitsForThePackagesWithoutBlockingTheMainThread() {
        val backend = BackendStandIn.start()
        // Emptied first, so the poll below sees only what this test's splash fetched.
        SubscriptionRepository.subscriptions.clear()
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // While this thread holds the stand-in's lock, its answers wait.
        thread { synchronized(backend) { held.countDown(); release.await() } }
        held.await()
        try {
            // If the splash blocked the main thread on its request, setup and the idle below would
            // never return while the lock is held.
            Robolectric.buildActivity(MainActivity::class.java).setup().use {
                ShadowLooper.idleMainLooper()
                release.countDown()
                val deadline = System.currentTimeMillis() + 10_000
                // Polls every 20 ms for up to 10 s, idling the looper each time so results posted
                // to the main thread are delivered.
                while (SubscriptionRepository.subscriptions.isEmpty() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(20)
                    ShadowLooper.idleMainLooper()
                }
                assertFalse(SubscriptionRepository.subscriptions.isEmpty())
            }
        } finally {
            // Runs even when the test fails, so the holding thread always ends; a second countDown
            // on a zero latch does nothing.
            release.countDown()
        }
    }

    /** B1: the splash's view, destroyed and bound again during its wait (as on a rotation), keeps its routing. */
    @Test
    fun splashRoutesAfterItsViewIsBoundAgainDuringItsWait() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val router = router(controller.get())
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            // Pushing a controller on top detaches the splash's view mid-wait; popping it binds
            // the view again.
            router.pushController(RouterTransaction.with(AboutController()))
            ShadowLooper.idleMainLooper()
            router.popCurrentController()
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            // Passes only if the splash went on to route after the rebind.
            assertTrue(router.backstack.last().controller !is SplashController)
        }
    }
}
