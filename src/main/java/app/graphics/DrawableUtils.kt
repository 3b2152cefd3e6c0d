package app.graphics

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** 背景、图标和状态 Drawable 的构建方法。 */
object DrawableUtils {

    /**
     * Loads [resId] and fixes its size to [width] x [height] px, so a TextView given it through
     * setCompoundDrawablesWithIntrinsicBounds draws it at that size.
     */
    @JvmStatic
    fun loadDrawable(context: Context, resId: Int, width: Int, height: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        return sized(drawable, width, height)
    }

    fun drawable(context: Context, resId: Int, width: Int, height: Int) = loadDrawable(context, resId, width, height)

    fun loadScaled(context: Context, resId: Int, width: Int, height: Int) = loadDrawable(context, resId, width, height)

    fun getScaledDrawable(context: Context, resId: Int, width: Int, height: Int) = loadDrawable(context, resId, width, height)

    fun drawableScaleSize(context: Context, resId: Int, width: Int, height: Int) = loadDrawable(context, resId, width, height)

    fun createIcon(context: Context, resId: Int, width: Int, height: Int) = loadDrawable(context, resId, width, height)

    private fun sized(drawable: Drawable, width: Int, height: Int): Drawable {
        // A one-layer LayerDrawable reports the layer size as its intrinsic size.
        val layer = LayerDrawable(arrayOf(drawable))
        if (android.os.Build.VERSION.SDK_INT >= 23) layer.setLayerSize(0, width, height)
        layer.setBounds(0, 0, width, height)
        return layer
    }

    /**
     * A filled shape with the given corner radii (8 values, px). The stroke is drawn only when both
     * [strokeWidth] and [strokeColor] are given.
     */
    @JvmStatic
    fun createBackground(
        color: Int,
        radii: FloatArray,
        strokeWidth: Int? = null,
        strokeColor: Int? = null,
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadii = radii
        if (strokeWidth != null && strokeColor != null) setStroke(strokeWidth, strokeColor)
    }

    fun createRoundedBackground(color: Int, radii: FloatArray, strokeWidth: Int? = null, strokeColor: Int? = null) =
        createBackground(color, radii, strokeWidth, strokeColor)

    fun roundedBackground(color: Int, radii: FloatArray, strokeWidth: Int? = null, strokeColor: Int? = null) =
        createBackground(color, radii, strokeWidth, strokeColor)

    fun getDrawableWith(color: Int, radii: FloatArray, strokeWidth: Int? = null, strokeColor: Int? = null) =
        createBackground(color, radii, strokeWidth, strokeColor)

    /** Same as [createBackground] with one radius (px) for every corner. */
    fun roundedRect(color: Int, radius: Float, strokeWidth: Int? = null, strokeColor: Int? = null) =
        createBackground(color, cornerRadii(radius), strokeWidth, strokeColor)

    /**
     * One value sets all four corners; four values are top-left, top-right, bottom-right and
     * bottom-left. The result has the 8 entries GradientDrawable.cornerRadii expects.
     */
    @JvmStatic
    fun cornerRadii(vararg radius: Float): FloatArray {
        val corners = if (radius.size == 1) FloatArray(4) { radius[0] } else radius
        return FloatArray(8) { corners[it / 2] }
    }

    fun radii(radius: Float) = cornerRadii(radius)

    fun uniformCornerRadii(radius: Float) = cornerRadii(radius)

    /** dp to px, as a Float. */
    @JvmStatic
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun toPx(dp: Float) = dpToPx(dp)

    /** [enabled] normally, [disabled] when the view is disabled. */
    @JvmStatic
    fun stateList(enabled: Drawable?, disabled: Drawable?): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        addState(intArrayOf(), enabled)
    }

    /** [checked] when the view is checked, otherwise [unchecked]. */
    @JvmStatic
    fun checkedStateDrawable(checked: Drawable?, unchecked: Drawable?): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), checked)
        addState(intArrayOf(), unchecked)
    }

    fun stateListDrawable(checked: Drawable?, unchecked: Drawable?) = checkedStateDrawable(checked, unchecked)

    fun checkable(checked: Drawable?, unchecked: Drawable?) = checkedStateDrawable(checked, unchecked)

    /** [bottom] drawn first, [top] over it. */
    @JvmStatic
    fun layer(bottom: Drawable, top: Drawable): LayerDrawable = LayerDrawable(arrayOf(bottom, top))

    /** A solid [width] x [height] px bar, e.g. a thin divider beside a text. */
    @JvmStatic
    fun createBorderDrawable(color: Int, width: Int, height: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        setSize(width, height)
        setBounds(0, 0, width, height)
    }

    /** A text cursor of [color], [width] px wide; its height follows the line. */
    @JvmStatic
    fun createCursorDrawable(color: Int, width: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        setSize(width, 0)
    }
}
