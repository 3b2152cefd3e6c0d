/*
 * Hands out one shared creator object, and every call of that creator builds a new DatePicker for
 * the given Context.
 */
package app.ui2

import android.content.Context
import android.widget.DatePicker

internal object DatePickerFactory : () -> ((Context) -> DatePicker) {
  override fun invoke(): (Context) -> DatePicker = DatePickerCreator

  private object DatePickerCreator : (Context) -> DatePicker {
    fun create(context: Context) = DatePicker(context)
    override fun invoke(context: Context) = create(context)
  }
}
