/*
 * Hands out one shared creator object, and every call of that creator builds a new DialerFilter
 * for the Context passed in.
 */
package app.ui2

import android.content.Context
import android.widget.DialerFilter

internal object DialerFilterFactory : () -> ((Context) -> DialerFilter) {
  override fun invoke(): (Context) -> DialerFilter = DialerFilterCreator

  private object DialerFilterCreator : (Context) -> DialerFilter {
    fun create(context: Context) = DialerFilter(context)
    override fun invoke(context: Context) = create(context)
  }
}
