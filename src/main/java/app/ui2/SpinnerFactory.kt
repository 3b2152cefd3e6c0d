package app.ui2

import android.content.Context
import android.widget.Spinner

/**
 * The creator ViewFactoryProvider hands out: each call builds a new Spinner.
 */
internal object SpinnerFactory : (Context) -> Spinner {
  override fun invoke(context: Context) = Spinner(context)
}
