/*
 * Routes BaseContainer's own and child drawing through a PathClip built from size and radius, and
 * can cap measured width and height. The max setters only request layout for onMeasure to apply,
 * while the radius setter and onSizeChanged rebuild the path.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import app.containers.BaseContainer
import app.graphics.PathClip
import app.ui2.invalidateView
import app.ui2.measureAtMost
import app.ui2.requestLayoutIfNeeded

class ClippingContainer(ctx: Context) : BaseContainer(ctx) {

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

    var radius: Float = 0.0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Uses the last measured size, which is 0 by 0 before any measure; onSizeChanged
            // rebuilds the path once real bounds arrive.
            clipper.updatePath(measuredWidth, measuredHeight, value)
            invalidateView()
        }

    override fun dispatchDraw(canvas: Canvas) {
        // View.draw calls dispatchDraw itself, so children are clipped here inside the draw clip
        // as well.
        clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
    }

    override fun draw(canvas: Canvas) {
        clipper.clipAndDraw(canvas) { super.draw(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The local copies let the null checks smart-cast; a null or non-positive cap such as 0
        // keeps the parent's spec.
        val maxWidthValue = maxWidth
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
