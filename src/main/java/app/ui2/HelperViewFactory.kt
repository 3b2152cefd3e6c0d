/*
 * Hands out one shared creator, and every call of it builds a new MaterialTextView, imported here
 * as TextViewCompat2, for the given Context.
 */
package app.ui2

import android.content.Context
import com.google.android.material.textview.MaterialTextView as TextViewCompat2

internal object HelperViewFactory : () -> ((Context) -> TextViewCompat2) {
  override fun invoke(): (Context) -> TextViewCompat2 = HelperViewCreator

  private object HelperViewCreator : (Context) -> TextViewCompat2 {
    fun create(context: Context) = TextViewCompat2(context)
    override fun invoke(context: Context) = create(context)
  }
}
