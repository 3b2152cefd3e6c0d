package app.ui2

import android.content.Context
import com.google.android.material.tabs.TabLayout

/**
 * Returns the single creator, and each creator call constructs a new TabLayout.
 */
internal object TabLayoutFactory : () -> ((Context) -> TabLayout) {
  override fun invoke(): (Context) -> TabLayout = TabLayoutCreator

  private object TabLayoutCreator : (Context) -> TabLayout {
    fun create(context: Context) = TabLayout(context)
    override fun invoke(context: Context) = create(context)
  }
}
