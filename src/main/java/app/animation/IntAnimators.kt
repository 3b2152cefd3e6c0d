package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/**
 * A linear animator from [from] to [to] over [duration] ms that reports each integer value it
 * reaches to [onUpdate] and the last one to [onFinish]. Not started.
 */
fun animateInt(
    from: Int,
    to: Int,
    onUpdate: ((Int) -> Unit)? = null,
    duration: Long,
    onFinish: ((Int) -> Unit)? = null,
): ValueAnimator = ValueAnimator.ofInt(from, to).apply {
    this.duration = duration
    interpolator = LinearInterpolator()
    var last: Int? = null
    addUpdateListener { animator ->
        val value = animator.animatedValue as Int
        if (value != last) {
            last = value
            onUpdate?.invoke(value)
        }
    }
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onFinish?.invoke(to)
        }
    })
}
