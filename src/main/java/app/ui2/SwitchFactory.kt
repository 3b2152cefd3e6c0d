/*
 * Hands out one shared creator object, and every call of that creator builds a new Switch for the
 * given Context.
 */
package app.ui2

import android.content.Context
import android.widget.Switch

internal object SwitchFactory : () -> ((Context) -> Switch) {
  override fun invoke(): (Context) -> Switch = SwitchCreator

  private object SwitchCreator : (Context) -> Switch {
    fun create(context: Context) = Switch(context)
    override fun invoke(context: Context) = create(context)
  }
}
