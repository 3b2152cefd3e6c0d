package app.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import app.graphics.captureView
import app.ui2.setBackgroundColorIfNotNull
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.isPreviousControllerMatching
import com.google.renderscript.Toolkit
import mainthread.MainHandler
import taskrunner.TaskRunner

object ViewBlurUtils {



    fun blurBitmap(bitmap: Bitmap, blurRadius: Float): Bitmap {
        // The fraction is dropped, e.g. 25.5 becomes 25.
        val blurRadius = blurRadius.toInt()

        return Toolkit.blur(bitmap, blurRadius)
    }

    fun blurBehind(
        overlayView: View,
        blurRadius: Float = 2.5F * 10,
        backgroundView: View? = null
    ) {
        // Bring the overlay view to front to ensure it's on top
        overlayView.bringToFront()

        // Try to get the background view (previous sibling in parent)
        var bgView = backgroundView

        // With no view given, the previous sibling is used; index 0 or -1 leaves none. A retry
        // passes the same backgroundView, so a given view is used once it has a size.
        if (bgView == null) {
            // Try to get previous sibling view
            val parent = overlayView.parent
            if (parent is ViewGroup) {
                val overlayIndex = parent.indexOfChild(overlayView)
                if (overlayIndex > 0) {
                    bgView = parent.getChildAt(overlayIndex - 1)
                }
            }
        }

        // Check if we have a valid background view
        if (bgView == null || bgView.width == 0 || bgView.height == 0) {
            // Use default background color as fallback
            overlayView.setBackgroundColorIfNotNull(0xAA0E263E.toInt())

            // Add pre-draw listener to retry once the overlay view is about to be drawn
            OneShotPreDrawListener.add(overlayView) {
                // Retry when the overlay view is laid out
                blurBehind(overlayView, blurRadius, backgroundView)
            }
        } else {

            // Copied to a val so the lambda gets a non-null View; the var cannot be smart-cast
            // there.
            val backgroundViewIf: View = bgView

            // Capture background view content on the main thread, which owns the views
            val bitmap = captureView(backgroundViewIf, backgroundColor = 0xAA0E263E.toInt())

            // Background view is available, proceed with blur off the main thread
            TaskRunner.execute {
                // Only the blur runs on the TaskRunner thread; the background assignment is posted
                // to the main thread.
                val blur = blurBitmap(bitmap, blurRadius)

                // Apply blurred background to overlay view
                val drawable = BitmapDrawable(overlayView.resources, blur)

                MainHandler.post {
                    overlayView.background = drawable
                }
            }
        }
    }

    /**
     * Blur the background behind the controller's view
     * @param controller The controller whose views need blur effect
     * @param blurRadius The radius for blur effect
     */
    fun blurOnLayout(controller: Controller, blurRadius: Float = 2.5F * 10) {
        val overlayView = controller.K() ?: return

        if (controller.N()) {
            // Blur behind each view handed over for this controller
            controller.isPreviousControllerMatching { view ->
                blurBehind(overlayView, blurRadius, view)
                true
            }
        } else {
            // Not ready yet, set default background and retry on the next pre-draw
            overlayView.setBackgroundColorIfNotNull(0xAA0E263E.toInt())

            // Use OneShotPreDrawListener for a one-time listener
            OneShotPreDrawListener.add(overlayView) {
                // Re-registers on every pre-draw until N() is true and the blur branch runs.
                blurOnLayout(controller, blurRadius)
            }
        }
    }

}
