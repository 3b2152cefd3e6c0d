/*
 * Runs a task at most once per interval. Otherwise it runs the optional limitedRunnable. Time
 * comes from elapsedRealtime, and reset or close set lastRunTime back to 0, so the next call runs.
 */
package util.throttle

import android.os.SystemClock

open class RateLimiter(private val intervalMillis: Long = 1000L) : AutoCloseable {
    private var lastRunTime = 0L

    @Synchronized
    fun execute(runnable: Runnable, limitedRunnable: Runnable? = null) {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastRunTime >= intervalMillis) {
            lastRunTime = currentTime
            runnable.run()
        } else if (limitedRunnable != null) {
            limitedRunnable.run()
        }
    }

    override fun close() {
        reset()
    }

    @Synchronized
    fun reset() {
        lastRunTime = 0L
    }

    companion object DefaultRateLimiter : RateLimiter()
}
