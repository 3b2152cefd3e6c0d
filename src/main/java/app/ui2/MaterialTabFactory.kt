package app.ui2

import android.content.Context
import com.google.android.material.tabs.TabItem as e_2

/**
 * Always returns the single creator, and each creator call constructs a new e_2.
 */
internal object MaterialTabFactory : () -> ((Context) -> e_2) {
  override fun invoke(): (Context) -> e_2 = MaterialTabCreator

  private object MaterialTabCreator : (Context) -> e_2 {
    fun create(context: Context) = e_2(context)
    override fun invoke(context: Context) = create(context)
  }
}
