/*
 * Hands out one shared creator object, and every call of that creator builds a new SurfaceView for
 * the Context passed in.
 */
package app.ui2

import android.content.Context
import android.view.SurfaceView

internal object SurfaceViewFactory : () -> ((Context) -> SurfaceView) {
  override fun invoke(): (Context) -> SurfaceView = SurfaceViewCreator

  private object SurfaceViewCreator : (Context) -> SurfaceView {
    fun create(context: Context) = SurfaceView(context)
    override fun invoke(context: Context) = create(context)
  }
}
