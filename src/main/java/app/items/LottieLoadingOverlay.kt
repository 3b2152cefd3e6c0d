package app.items

import android.os.Message
import android.view.Gravity
import android.widget.FrameLayout
import app.tabs.PagerContainerLayout
import app.util.Dimens
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.xc.nsla.R

/**
 * The global loading indicator (message 8 shows it): a looping animation over a backdrop that
 * takes every touch. Message 1 (sent when the request ends) takes it away.
 */
class LottieLoadingOverlay : ItemBaseController() {

    override fun buildContent(container: PagerContainerLayout) {
        container.isClickable = true
        val animation = LottieAnimationView(container.context)
        animation.setAnimation(R.raw.loading)
        animation.repeatCount = LottieDrawable.INFINITE
        animation.playAnimation()
        container.addView(animation, FrameLayout.LayoutParams(Dimens.dp(80), Dimens.dp(80)).apply {
            gravity = Gravity.CENTER
        })
    }

    override fun handleMessage(msg: Message): Boolean = when (msg.what) {
        1 -> {
            dismiss()
            true
        }
        else -> super.handleMessage(msg)
    }
}
