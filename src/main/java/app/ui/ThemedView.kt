package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import app.blur.BlurAlgorithm

/**
 * A frame whose background is the blurred content of a root view behind it, tinted with an overlay
 * colour.
 */
class ThemedView(context: Context) : FrameLayout(context) {

    private var root: View? = null
    private var algorithm: BlurAlgorithm? = null
    private var overlayColor = 0
    private var blurRadius = 16f

    // True while the root is drawn into the snapshot, so this view does not draw itself into it.
    private var capturing = false

    init {
        setWillNotDraw(false)
    }

    fun setupBlur(root: View, algorithm: BlurAlgorithm): ThemedView {
        this.root = root
        this.algorithm = algorithm
        invalidate()
        return this
    }

    fun setOverlayColor(color: Int): ThemedView {
        overlayColor = color
        invalidate()
        return this
    }

    fun setBlurRadius(radius: Float): ThemedView {
        blurRadius = radius
        invalidate()
        return this
    }

    override fun draw(canvas: Canvas) {
        if (capturing) return
        val root = root
        val algorithm = algorithm
        if (root != null && algorithm != null && width > 0 && height > 0) {
            drawBlurredRoot(canvas, root, algorithm)
        }
        if (overlayColor != 0) canvas.drawColor(overlayColor)
        super.draw(canvas)
    }

    private fun drawBlurredRoot(canvas: Canvas, root: View, algorithm: BlurAlgorithm) {
        // The snapshot is taken at 1/SCALE size: blurring it is cheaper and the detail is lost anyway.
        val snapshot = Bitmap.createBitmap(
            (width / SCALE).coerceAtLeast(1), (height / SCALE).coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val rootLocation = IntArray(2).also { root.getLocationInWindow(it) }
        val ownLocation = IntArray(2).also { getLocationInWindow(it) }
        val snapshotCanvas = Canvas(snapshot)
        snapshotCanvas.scale(1f / SCALE, 1f / SCALE)
        snapshotCanvas.translate(
            (rootLocation[0] - ownLocation[0]).toFloat(), (rootLocation[1] - ownLocation[1]).toFloat()
        )
        capturing = true
        try {
            root.draw(snapshotCanvas)
        } finally {
            capturing = false
        }
        val blurred = algorithm.blur(snapshot, blurRadius / SCALE)
        canvas.drawBitmap(blurred, null, Rect(0, 0, width, height), null)
    }

    private companion object {
        const val SCALE = 4
    }
}
