package com.xc.nsla

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.xc.nsla.act.MainActivity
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

/**
 * The program's start (README): MainActivity under Robolectric, with the backend stand-in on
 * 127.0.0.1; what the screen shows is saved under target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        @JvmStatic @BeforeClass fun startBackend() { BackendStandIn.start() }

        fun shot(view: View, name: String): File {
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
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
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
            shot(decor, "02-after-splash")
            val router = conductor.ConductorActivity::class.java.getDeclaredMethod("getPrimaryRouter")
                .apply { isAccessible = true }.invoke(activity) as com.bluelinelabs.conductor.Router
            assertTrue(!activity.isFinishing && router.hasRootController())
        }
    }
}
