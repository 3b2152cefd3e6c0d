/*
 * Holds shared interpolators that are each created lazily on first access and then reused. Only
 * the accelerating and linear instances are reachable from outside, through accessors that return
 * the same instance on every call.
 */
package app.animation

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

object AnimationInterpolators {

  /**
   * PathInterpolatorCompat.create takes the two control points of a cubic Bézier running from
   * (0,0) to (1,1). Here they are (0.4,0) and (1,1).
   */
  private val adapterAnimationInterpolator by lazy { PathInterpolatorCompat.create(0.4f, 0f, 1f, 1f) }
  private val activityAnimationInterpolator by lazy { PathInterpolatorCompat.create(0f, 0f, 0.8f, 1f) }
  private val flingInterpolator by lazy { LinearInterpolator() }
  private val accelerateInterpolator by lazy { AccelerateInterpolator() }
  private val accelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }
  /**
   * With factor 2.5 the output is 1-(1-t)^5. So at t=0.5 it already reaches about 0.97.
   */
  private val deceleratingAccelerateInterpolator by lazy { DecelerateInterpolator(2.5f) }
  private val decelerateInterpolator by lazy { DecelerateInterpolator() }

  fun accelerate(): AccelerateInterpolator = accelerateInterpolator
  fun linear(): LinearInterpolator = flingInterpolator

  private val easeInOut by lazy { PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f) }
  private val easeInOutSharper by lazy { PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f) }
  private val fastOutSlowInInterpolator by lazy { FastOutSlowInInterpolator() }
  private val fastOutLinearInInterpolator by lazy { FastOutLinearInInterpolator() }
  private val linearOutSlowInInterpolator by lazy { LinearOutSlowInInterpolator() }
}
