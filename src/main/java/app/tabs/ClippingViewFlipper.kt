/*
 * Extends ViewFlipper so its drawing and its children's pass through a radius-based PathClip, with
 * optional caps on measured width and height. Size and radius changes rebuild the path, and the
 * cap setters request layout for onMeasure to apply.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import android.widget.ViewFlipper
import app.graphics.PathClip
import app.ui2.invalidateView
import app.ui2.measureAtMost
import app.ui2.requestLayoutIfNeeded

/**
 * Open, so subclasses inherit the clipping and the caps; an override of dispatchDraw, draw or
 * onMeasure that skips super loses them.
 */
open class ClippingViewFlipper(ctx: Context) : ViewFlipper(ctx) {

    private val clipper: PathClip = PathClip()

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

    var radius: Float = 0.0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // The path is rebuilt at once from the measured size, so a radius change shows without
            // waiting for a resize.
            clipper.updatePath(measuredWidth, measuredHeight, value)
            invalidateView()
        }

    override fun dispatchDraw(canvas: Canvas) {
        clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
    }

    override fun draw(canvas: Canvas) {
        clipper.clipAndDraw(canvas) { super.draw(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidthValue = maxWidth
        val maxHeightValue = maxHeight
        // A null cap, or one of 0 or below, is treated as no cap.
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
