/*
 * Builds a GridLayout spec with named, defaulted arguments, passing them on in spec's start, size,
 * alignment, weight order.
 */
@file:JvmName("GridLayoutUtils")

package androidx.gridlayout.widget

fun GridSpec(
    start: Int,
    alignment: GridLayout.Alignment = GridLayout.UNDEFINED_ALIGNMENT,
    size: Int = 1,
    weight: Float = 0f
): GridLayout.Spec = GridLayout.spec(start, size, alignment, weight)
