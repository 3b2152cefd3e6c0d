/*
 * Gives callers the main thread's Looper through one shared object.
 */
package looper

import android.os.Looper

object LooperProvider {
    fun mainLooper(): Looper = Looper.getMainLooper()
}
