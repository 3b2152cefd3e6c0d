package app.animation

import android.animation.ObjectAnimator
import android.view.View

object ViewAnimator {
    /** A fade from transparent to opaque on [view]; the caller sets the duration and starts it. */
    @JvmStatic
    fun createAnimator(view: View): ObjectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
}
