package app.graphics

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF

/** 按圆角路径裁剪画布后再执行绘制。 */
class PathClip {
    private var path: Path? = null

    fun clipAndDraw(canvas: Canvas, customDraw: (Canvas) -> Unit) {
        val localPath = path
        // With no path set, drawing is unclipped and no draw filter is applied.
        if (localPath == null) {
            customDraw.invoke(canvas)
            return
        }

        canvas.runClipped {
            it.clipPath(localPath)
            // Anti-aliasing and bitmap filtering are enabled so the clipped edges and scaled
            // bitmaps draw smoothly.
            it.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            customDraw.invoke(it)
        }
    }

    fun updatePath(width: Int, height: Int, radius: Float) {
        // A zero width, height or radius leaves the path cleared, so later draws are unclipped.
        path = null
        if (width != 0 && height != 0 && radius != 0f) {
            path = createRoundedPath(width, height, radius, Path.Direction.CW)
        }
    }
}

/** Runs block between save and restore, so a clip set inside does not outlast it. */
private inline fun Canvas.runClipped(block: (Canvas) -> Unit) {
    val saveCount = save()
    try {
        block(this)
    } finally {
        restoreToCount(saveCount)
    }
}

/** A width x height rectangle from the origin with corners of the given radius. */
private fun createRoundedPath(width: Int, height: Int, radius: Float, direction: Path.Direction): Path =
    Path().apply { addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, direction) }
