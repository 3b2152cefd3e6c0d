/*
 * Adds to PagerContainerLayout a radius-based PathClip that wraps both draw passes, plus optional
 * width and height caps folded into the measure specs. The clip path is rebuilt on every size
 * change and every radius change.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import app.graphics.PathClip
import app.ui2.invalidateView
import app.ui2.measureAtMost
import app.ui2.requestLayoutIfNeeded

class ClippingFrame(ctx: Context) : PagerContainerLayout(ctx) {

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

    var radius = 0.0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // A radius set this early builds a path for a 0 by 0 measured size, which
            // onSizeChanged later replaces.
            clipper.updatePath(measuredWidth, measuredHeight, value)
            invalidateView()
        }

    override fun dispatchDraw(canvas: Canvas) {
        clipper.clipAndDraw(canvas) { super.dispatchDraw(it) }
    }

    override fun draw(canvas: Canvas) {
        // Clips the whole view pass, background included; the dispatchDraw override clips the
        // children again within it.
        clipper.clipAndDraw(canvas) { super.draw(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The caps are copied to vals so they smart-cast to Int; maxWidth 300 narrows the width
        // spec through measureAtMost, while null, 0 or -5 leave it as given.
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
