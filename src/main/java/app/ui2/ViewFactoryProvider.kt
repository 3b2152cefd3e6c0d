/*
 * Calling this provider returns SpinnerFactory as its Context-to-Spinner function.
 */
package app.ui2

import android.content.Context
import android.widget.Spinner

internal object ViewFactoryProvider : () -> ((Context) -> Spinner) {
  override fun invoke() = SpinnerFactory
}
