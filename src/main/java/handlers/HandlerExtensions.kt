/*
 * Static wrappers that let Java code post to an Android Handler. Each returns the Handler's own
 * result, which is false when the message could not be queued, for example because its looper is
 * quitting.
 */
package handlers

import android.os.Handler
import android.os.Message

/**
 * Message helpers on a Handler; each send builds the message with obtainMessage.
 */
object HandlerExtensions {
    @JvmStatic
    fun hasMessages(handler: Handler, what: Int): Boolean = handler.hasMessages(what)

    @JvmStatic
    fun sendMessage(handler: Handler, what: Int, arg1: Int, arg2: Int, obj: Any?): Boolean =
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj))

    /**
     * uptimeMillis uses the SystemClock.uptimeMillis time base, not wall-clock time.
     */
    @JvmStatic
    fun sendMessageAtTime(handler: Handler, what: Int, uptimeMillis: Long): Boolean =
        handler.sendMessageAtTime(handler.obtainMessage(what), uptimeMillis)

    @JvmStatic
    fun sendEmptyMessage(handler: Handler, what: Int): Boolean = handler.sendEmptyMessage(what)

    @JvmStatic
    fun sendMessageAtFrontOfQueue(handler: Handler, what: Int, arg1: Int, arg2: Int, obj: Any?): Boolean =
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(what, arg1, arg2, obj))

    /**
     * Message.obtain(handler, what) sets the same target that obtainMessage would.
     */
    @JvmStatic
    fun sendMessageDelayed(handler: Handler, what: Int, delayMillis: Long): Boolean =
        handler.sendMessageDelayed(Message.obtain(handler, what), delayMillis)
}
