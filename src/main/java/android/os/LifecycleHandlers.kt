/*
 * Connects Handler.Callback registration to lifecycle owners, and forwards message calls from
 * HandlerHolder to its handler. Each lifecycle function gives whenCreated or whenStarted one block
 * that adds a callback to a ToastHelper and one that removes it. The HandlerHolder functions call
 * handler() each time they run.
 */
package android.os

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenCreated
import androidx.lifecycle.whenStarted
import handlers.HandlerExtensions

/**
 * Always uses ToastHelper.defaultInstance, while the whenStarted variant below uses its receiver
 * helper.
 */
fun LifecycleOwner.whenCreated(callback: Handler.Callback): LifecycleOwner = whenCreated({
    ToastHelper.defaultInstance.addCallback(callback)
}, {
    ToastHelper.defaultInstance.removeCallback(callback)
})

fun ToastHelper.whenStarted( owner: LifecycleOwner,callback: Handler.Callback): LifecycleOwner = owner.whenStarted({
    addCallback(callback)
}, {
    removeCallback(callback)
})

/**
 * Despite the name, this removes both callbacks and messages whose token matches callback. On an
 * Android Handler, a null token clears everything that is pending.
 */
fun HandlerHolder.removeCallbacks(callback: Any?){
    handler().removeCallbacksAndMessages(callback)
}


fun HandlerHolder.removeMessages(what: Int){
    handler().removeMessages(what)
}


fun HandlerHolder.hasMessages(what: Int) = HandlerExtensions.hasMessages(handler(),what)

fun HandlerHolder.sendMessage(what: Int, arg1: Int, arg2: Int, obj: Any?) = HandlerExtensions.sendMessage(handler(), what, arg1, arg2, obj)


fun HandlerHolder.sendMessageAtTime(what: Int, uptimeMillis: Long) = HandlerExtensions.sendMessageAtTime(handler(),what,uptimeMillis)



fun HandlerHolder.sendEmptyMessage(what:Int)=HandlerExtensions.sendEmptyMessage(handler(),what)

fun HandlerHolder.sendMessageAtFrontOfQueue(what: Int, arg1: Int, arg2: Int, obj: Any?)=HandlerExtensions.sendMessageAtFrontOfQueue(handler(),what,arg1,arg2,obj)


fun HandlerHolder.sendMessageDelayed(what: Int, delayMillis: Long)=
    HandlerExtensions.sendMessageDelayed(handler(), what, delayMillis)
