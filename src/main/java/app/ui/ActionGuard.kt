package app.ui

import android.os.SystemClock

/**
 * Guards the order actions (create an order, resume an unpaid one) against repeated taps: after one
 * action is let through, others are refused for a short interval.
 */
object ActionGuard {

    private const val INTERVAL = 1000L

    private var lastActionTime = 0L

    @Synchronized
    fun canProceed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastActionTime != 0L && now - lastActionTime < INTERVAL) return false
        lastActionTime = now
        return true
    }

    fun isCancelAllowed(): Boolean = canProceed()
}
