package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * An animator that counts from [from] to [to] evenly over [duration] ms, passing each value to
 * [onUpdate] and the last one to [onFinish] when it ends. The caller starts it.
 */
fun animateInt(
    from: Int,
    to: Int,
    onUpdate: (Int) -> Unit,
    duration: Long,
    onFinish: ((Int) -> Unit)? = null,
): ValueAnimator = ValueAnimator.ofInt(from, to).apply {
    this.duration = duration
    interpolator = AnimationInterpolators.linear()
    addUpdateListener { onUpdate(it.animatedValue as Int) }
    if (onFinish != null) {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onFinish(to)
            }
        })
    }
}
