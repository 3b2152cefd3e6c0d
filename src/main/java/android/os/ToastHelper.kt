/*
 * Routes each message that arrives on a CallbackHandler for the given looper to weakly held
 * Handler.Callback instances, newest first, while sending and removal calls pass straight to that
 * handler. Registration edits the callback list under a lock on the list, and dispatch iterates a
 * copy, so callbacks may be added or removed while a message is being handled. The companion
 * object is itself an instance on defaultLooper(), so calls made on the class name share one
 * helper.
 */
package android.os

import collectionutil.filterMatching
import collectionutil.matchAny
import threads.defaultLooper
import threads.newLooper
import java.lang.ref.WeakReference

open class ToastHelper(private val looper: Looper) {

    private val callbacks: ArrayList<WeakReference<Handler.Callback>> = arrayListOf()

    // Offers the message to every registered callback; references whose callback is gone are dropped.
    private val handlerCallback = Handler.Callback {
        msg ->
        matchAny(synchronized(callbacks) { ArrayList(callbacks) }) {
            val callback = it?.get()
            when (callback) {
                // A cleared reference is removed from the live list, not from the copy being
                // iterated, and counts as not having handled the message.
                null -> {
                    synchronized(this.callbacks) { this.callbacks -= it }
                    false
                }

                else -> callback.handleMessage(msg)
            }
        }
    }

    constructor(name: String) : this(newLooper(name))

    fun addCallback(callback: Handler.Callback) {
        val callbacks = synchronized(callbacks) { ArrayList(callbacks) }
        // A callback already present by equality is not added again; new ones go to index 0, so
        // they are offered messages first.
        if (!matchAny(callbacks) { it?.get() == callback })
            synchronized(this.callbacks) { this.callbacks.add(0, WeakReference(callback)) }
    }

    fun clear() {
        synchronized(this.callbacks) { this.callbacks.clear() }
        handler.clearQueue(null)
    }

    infix fun post(run: Runnable): Boolean = handler.postRunnable(run)

    fun findCallbacks(callback: Handler.Callback): List<WeakReference<Handler.Callback>> = synchronized(callbacks) { filterMatching(callbacks) {
        it?.get() == callback
    } }

    fun removeCallback(callback: Handler.Callback) {
        val found = findCallbacks(callback)
        synchronized(callbacks) { callbacks.removeAll(found) }
    }

    /**
     * Must stay below handlerCallback, because properties initialize in declaration order and
     * handlerCallback would not be set yet if this came first.
     */
    private val handler = CallbackHandler(looper, handlerCallback)

    fun removeMessages(msg: Int) {
        handler.dropMessages(msg)
    }

    fun hasMessages(msg: Int): Boolean = handler.containsMessages(msg)

    fun sendMessage(what: Int, arg1: Int = 0, arg2: Int = 0, obj: Any? = null): Boolean = handler.postMessage(what, arg1, arg2, obj)
    fun sendMessageAtTime(msg: Int, time: Long): Boolean = handler.postMessageAtTime(msg, time)

    fun sendEmptyMessage(what: Int): Boolean = handler.postEmptyMessage(what)

    fun sendNewMessage(what: Int, arg1: Int = 0, arg2: Int = 0, obj: Any? = null): Boolean = handler.postNewMessage(what, arg1, arg2, obj)
    fun sendNewMessageAtTime(msg: Int, time: Long): Boolean = handler.postNewMessageAtTime(msg, time)

    /**
     * Converts the delay into an absolute uptime, so uptime 10000 with a delay of 500 gives 10500.
     */
    fun sendMessageDelayed(what: Int, delayMillis: Long): Boolean = sendMessageAtTime(what, SystemClock.uptimeMillis() + delayMillis)

    /**
     * Drops pending messages with this what, then sends an empty one.
     */
    fun sendNewEmptyMessage(what: Int): Boolean = handler.postNewEmptyMessage(what)

    fun sendNewMessageDelayed(what: Int, delayMillis: Long): Boolean = sendNewMessageAtTime(what, SystemClock.uptimeMillis() + delayMillis)

    companion object : ToastHelper(defaultLooper()) {
        val defaultInstance: ToastHelper get() = this
    }
}
