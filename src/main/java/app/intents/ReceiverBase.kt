package app.intents

import android.content.BroadcastReceiver
import util.ClassTagUtil

/** Base receiver providing a lazily resolved tag. */
abstract class ReceiverBase : BroadcastReceiver() {
    private val tag: String by lazy { ClassTagUtil.getTag(this) }
}
