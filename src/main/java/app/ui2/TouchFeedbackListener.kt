package app.ui2

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Horizontal swipes reported by TouchFeedbackListener. Returning true consumes the swipe.
 */
open class GestureHandler {
    open fun onSwipeLeft(event: MotionEvent): Boolean = false

    open fun onSwipeRight(event: MotionEvent): Boolean = false
}

/**
 * Touch listener that reports horizontal swipes (longer than the touch slop) to the current
 * handler. With no handler, or a swipe the handler does not consume, the view handles the touch
 * itself, so taps still click.
 */
class TouchFeedbackListener : View.OnTouchListener {
    private var handler: GestureHandler? = null
    private var downX = 0f

    fun setTouchHandler(touchHandler: GestureHandler?) {
        handler = touchHandler
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val gestureHandler = handler ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_UP -> {
                val distance = event.x - downX
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                if (distance > slop) {
                    return gestureHandler.onSwipeRight(event)
                }
                if (distance < -slop) {
                    return gestureHandler.onSwipeLeft(event)
                }
            }
        }
        return false
    }
}
