package app.ui2

import android.content.Context
import com.google.android.material.tabs.TabLayout as d_2

/**
 * Returns the single creator, and each creator call constructs a new d_2.
 */
internal object TabLayoutFactory : () -> ((Context) -> d_2) {
  override fun invoke(): (Context) -> d_2 = TabLayoutCreator

  private object TabLayoutCreator : (Context) -> d_2 {
    fun create(context: Context) = d_2(context)
    override fun invoke(context: Context) = create(context)
  }
}
