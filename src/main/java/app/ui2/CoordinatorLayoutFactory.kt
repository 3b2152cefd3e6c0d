/*
 * Hands out one shared creator object, and every call of that creator builds a new
 * CoordinatorLayout for the Context it is given.
 */
package app.ui2

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal object CoordinatorLayoutFactory : () -> ((Context) -> CoordinatorLayout) {
  override fun invoke(): (Context) -> CoordinatorLayout = CoordinatorLayoutCreator

  private object CoordinatorLayoutCreator : (Context) -> CoordinatorLayout {
    fun create(context: Context) = CoordinatorLayout(context)
    override fun invoke(context: Context) = create(context)
  }
}
