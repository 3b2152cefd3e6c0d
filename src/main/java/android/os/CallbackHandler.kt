package android.os

import handlers.HandlerExtensions

/**
 * Holds a Handler, for the message helpers in LifecycleHandlers.kt.
 */
interface HandlerHolder {
    fun handler(): Handler
}

/**
 * Handler that passes every message to its callback. The "New" sends first drop pending
 * messages with the same what, so only the latest one is delivered.
 */
class CallbackHandler(looper: Looper, callback: Handler.Callback) : Handler(looper, callback), HandlerHolder {

    override fun handler(): Handler = this

    /**
     * A null token removes every pending callback and message.
     */
    fun clearQueue(token: Any?) = removeCallbacksAndMessages(token)

    fun postRunnable(run: Runnable): Boolean = post(run)

    fun dropMessages(what: Int) = removeMessages(what)

    fun containsMessages(what: Int): Boolean = HandlerExtensions.hasMessages(this, what)

    fun postMessage(what: Int, arg1: Int, arg2: Int, obj: Any?): Boolean =
        HandlerExtensions.sendMessage(this, what, arg1, arg2, obj)

    fun postMessageAtTime(what: Int, uptimeMillis: Long): Boolean =
        HandlerExtensions.sendMessageAtTime(this, what, uptimeMillis)

    fun postEmptyMessage(what: Int): Boolean = HandlerExtensions.sendEmptyMessage(this, what)

    fun postNewEmptyMessage(what: Int): Boolean {
        removeMessages(what)
        return postEmptyMessage(what)
    }

    fun postNewMessage(what: Int, arg1: Int, arg2: Int, obj: Any?): Boolean {
        removeMessages(what)
        return postMessage(what, arg1, arg2, obj)
    }

    fun postNewMessageAtTime(what: Int, uptimeMillis: Long): Boolean {
        removeMessages(what)
        return postMessageAtTime(what, uptimeMillis)
    }
}
