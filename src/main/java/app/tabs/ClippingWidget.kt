/*
 * Scrolling content is drawn inside a PathClip whose path follows the view's size and radius,
 * while positive max values cap the specs passed to BaseScrollView's measuring. The cap setters
 * only request layout; radius and size changes rebuild the path and invalidate.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import app.graphics.PathClip
import app.ui2.invalidateView
import app.ui2.measureAtMost
import app.ui2.requestLayoutIfNeeded

/**
 * BaseScrollView with path clipping from radius and optional measure caps on width and height.
 */
class ClippingWidget(ctx: Context) : BaseScrollView(ctx) {

    /**
     * Shared by both draw overrides; its path is updated from onSizeChanged and from the radius
     * setter.
     */
    private val clipper = PathClip()

    var maxHeight: Int? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            requestLayoutIfNeeded()
        }

    var maxWidth: Int? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            requestLayoutIfNeeded()
        }

    var radius: Float = 0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            clipper.updatePath(measuredWidth, measuredHeight, value)
            invalidateView()
        }

    override fun dispatchDraw(canvas: Canvas) {
        // Child drawing runs inside the clip; because View.draw calls dispatchDraw, it also nests
        // within the draw clip.
        clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
    }

    override fun draw(canvas: Canvas) {
        clipper.clipAndDraw(canvas) { super.draw(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidthValue = maxWidth
        // Read into locals so the null checks smart-cast; a maxHeight of 0 or null leaves the
        // height spec unchanged.
        val maxHeightValue = maxHeight
        super.onMeasure(
            if (maxWidthValue == null || maxWidthValue <= 0) widthMeasureSpec else measureAtMost(widthMeasureSpec, maxWidthValue),
            if (maxHeightValue == null || maxHeightValue <= 0) heightMeasureSpec else measureAtMost(heightMeasureSpec, maxHeightValue)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipper.updatePath(w, h, radius)
        invalidateView()
    }

}
