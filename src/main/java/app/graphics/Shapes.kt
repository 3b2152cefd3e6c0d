package app.graphics

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import kotlin.math.cos
import kotlin.math.sin

/** Fill of outlined shapes: none, only the stroke shows. */
fun defaultBorderColor(): Int = Color.TRANSPARENT

/** Dividers between cards are gaps: the background shows through. */
fun defaultDividerColor(): Int = Color.TRANSPARENT

fun defaultBadgeColor(): Int = Color.RED

/**
 * Rounded rectangle with a fill and a stroke. GradientDrawable has no setter for the stroke join and
 * cap, so [join] and [cap] are accepted for the callers' sake and the platform defaults are drawn.
 */
fun GradientDrawable.setRoundedShape(
    color: Int,
    radius: Float,
    strokeWidth: Int,
    strokeColor: Int,
    dashWidth: Float,
    dashGap: Float,
    join: Paint.Join,
    cap: Paint.Cap,
): GradientDrawable {
    shape = GradientDrawable.RECTANGLE
    setColor(color)
    cornerRadius = radius
    setStroke(strokeWidth, strokeColor, dashWidth, dashGap)
    return this
}

object ShapeBuilder {

    fun configure(
        drawable: GradientDrawable,
        color: Int,
        radius: Float,
        strokeWidth: Int,
        strokeColor: Int,
        dashWidth: Float,
        dashGap: Float,
        join: Paint.Join,
        cap: Paint.Cap,
    ): GradientDrawable = drawable.setRoundedShape(color, radius, strokeWidth, strokeColor, dashWidth, dashGap, join, cap)

    fun style(
        drawable: GradientDrawable,
        color: Int,
        radius: Float,
        strokeWidth: Int,
        strokeColor: Int,
        dashWidth: Float,
        dashGap: Float,
        join: Paint.Join,
        cap: Paint.Cap,
    ) = configure(drawable, color, radius, strokeWidth, strokeColor, dashWidth, dashGap, join, cap)

    /** Same as [configure] with a gradient fill of [colors] (at [positions], if given) along [orientation]. */
    fun drawableShape(
        drawable: GradientDrawable,
        colors: IntArray,
        positions: FloatArray?,
        radius: Float,
        strokeWidth: Int,
        strokeColor: Int,
        dashWidth: Float,
        dashGap: Float,
        orientation: GradientDrawable.Orientation,
        join: Paint.Join,
        cap: Paint.Cap,
    ): GradientDrawable {
        configure(drawable, Color.TRANSPARENT, radius, strokeWidth, strokeColor, dashWidth, dashGap, join, cap)
        drawable.orientation = orientation
        if (positions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColors(colors, positions)
        } else {
            drawable.colors = colors
        }
        return drawable
    }
}

object GradientFactory {

    /**
     * Fills [drawable] with a linear gradient of [colors] drawn at [angle] degrees (0 runs left to
     * right, 90 bottom to top), with the given corner radii (8 values, px).
     */
    fun drawableGradient(
        drawable: PaintDrawable,
        colors: IntArray,
        positions: FloatArray?,
        angle: Float,
        radii: FloatArray,
        tileMode: Shader.TileMode,
    ): PaintDrawable {
        drawable.setCornerRadii(radii)
        drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                val radians = Math.toRadians(angle.toDouble())
                val halfWidth = width / 2f
                val halfHeight = height / 2f
                // The gradient line passes through the centre and reaches the bounds along the angle.
                val dx = (cos(radians) * halfWidth).toFloat()
                val dy = (sin(radians) * halfHeight).toFloat()
                return LinearGradient(
                    halfWidth - dx, halfHeight + dy, halfWidth + dx, halfHeight - dy,
                    colors, positions, tileMode
                )
            }
        }
        return drawable
    }
}
