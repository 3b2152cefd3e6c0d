/*
 * Builds a GridLayout.Spec and takes the overload with an alignment only when one is given.
 */
package androidx.widget

import androidx.gridlayout.widget.GridLayout

fun gridSpec(start: Int, alignment: GridLayout.Alignment? = null, size: Int = 1, weight: Float = 0f): GridLayout.Spec {
    // For example, gridSpec(2) becomes spec(2, 1, 0f), with no alignment argument.
    return if (alignment == null) GridLayout.spec(start, size, weight) else GridLayout.spec(start, size, alignment, weight)
}
