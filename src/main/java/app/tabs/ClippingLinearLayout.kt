/*
 * Gives BaseLinearLayout radius-based clipping through a PathClip and optional caps on measured
 * width and height. The clip path is rebuilt from size and radius in onSizeChanged and the radius
 * setter, and both draw overrides run the superclass drawing inside it.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import app.graphics.PathClip
import app.ui2.invalidateView
import app.ui2.measureAtMost
import app.ui2.requestLayoutIfNeeded

class ClippingLinearLayout(ctx: Context) : BaseLinearLayout(ctx) {

    private val clipper = PathClip()

    var maxHeight: Int? = null
        set(value) {
            // Equal values return early, so reassigning the same cap requests no extra layout.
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
        // Each cap applies only when positive; otherwise that dimension's spec from the parent is
        // used as is.
        super.onMeasure(
            if (maxWidthValue == null || maxWidthValue <= 0) widthMeasureSpec else measureAtMost(widthMeasureSpec, maxWidthValue),
            if (maxHeightValue == null || maxHeightValue <= 0) heightMeasureSpec else measureAtMost(heightMeasureSpec, maxHeightValue)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the clip matched to the new bounds, using the current radius.
        clipper.updatePath(w, h, radius)
        invalidateView()
    }

}
