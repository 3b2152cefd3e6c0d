package app.ui2

import android.content.Context
import com.google.android.material.tabs.TabItem

/**
 * Always returns the single creator, and each creator call constructs a new TabItem.
 */
internal object MaterialTabFactory : () -> ((Context) -> TabItem) {
  override fun invoke(): (Context) -> TabItem = MaterialTabCreator

  private object MaterialTabCreator : (Context) -> TabItem {
    fun create(context: Context) = TabItem(context)
    override fun invoke(context: Context) = create(context)
  }
}
