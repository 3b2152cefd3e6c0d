package app.intents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Registers [receiver] for [action] and returns a disposer that unregisters it on demand.
 */
fun registerReceiverForAction(
    context: Context,
    action: String,
    receiver: BroadcastReceiver,
) = registerReceiverScoped(context, action.createIntentFilter(), receiver)

/** Builds an [IntentFilter] for [action]. */
fun String.createIntentFilter() = IntentFilter(this)

/**
 * Registers [receiver] for [filter] and returns a disposer that unregisters it on demand.
 */
fun registerReceiverScoped(context: Context, filter: IntentFilter, receiver: BroadcastReceiver): () -> Unit {
    registerReceiverSafely(context, receiver, filter)

    return { unregisterReceiverSafely(context, receiver) }
}

/**
 * Registers [receiver] for [filter] and swallows any exceptions, returning the sticky intent when available.
 */
fun registerReceiverSafely(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
    try {
        context.registerReceiver(receiver, filter)
    } catch (ex: Throwable) {
        ex.printStackTrace()
        null
    }

/** Unregisters [receiver] and reports whether the operation succeeded. */
fun unregisterReceiverSafely(context: Context, receiver: BroadcastReceiver): Boolean = try {
    context.unregisterReceiver(receiver)
    true
} catch (ex: Throwable) {
    ex.printStackTrace()
    false
}
