package taskrunner

import android.os.Looper

/**
 * Whether the caller runs on the main (UI) thread. Callers use it to run UI work directly and to
 * move blocking work off the main thread.
 */
object CurrentThread {

    val isMain: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()
}
