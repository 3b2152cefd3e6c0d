package app.intents

import android.content.Context
import android.content.Intent

/** Starts [intent] from this context; false when no activity takes it (see AndroidUtils). */
fun Context.startActivitySafely(intent: Intent): Boolean = AndroidUtils.startActivitySafely(this, intent, null)
