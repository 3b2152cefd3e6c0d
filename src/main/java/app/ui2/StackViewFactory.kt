/*
 * Hands out one shared creator object, and every call of that creator builds a new StackView for
 * the given Context.
 */
package app.ui2

import android.content.Context
import android.widget.StackView

internal object StackViewFactory : () -> ((Context) -> StackView) {
  override fun invoke(): (Context) -> StackView = StackViewCreator

  private object StackViewCreator : (Context) -> StackView {
    fun create(context: Context) = StackView(context)
    override fun invoke(context: Context) = create(context)
  }
}
