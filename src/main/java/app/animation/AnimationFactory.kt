package app.animation

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

/** Switch animations for flipping views: the old child leaves upwards while the new one rises in. */
object AnimationFactory

/** Moves the view up by its own height while fading it out, over [duration] ms. */
fun AnimationFactory?.outAnimation(duration: Long): Animation = AnimationSet(true).apply {
    addAnimation(TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f))
    addAnimation(AlphaAnimation(1f, 0f))
    this.duration = duration
}

/** Brings the view up from one height below its place while fading it in, over [duration] ms. */
fun AnimationFactory?.inAnimation(duration: Long): Animation = AnimationSet(true).apply {
    addAnimation(TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f))
    addAnimation(AlphaAnimation(0f, 1f))
    this.duration = duration
}
