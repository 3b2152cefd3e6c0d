package threads

import android.os.HandlerThread
import android.os.Looper

/**
 * The main thread's looper.
 */
fun defaultLooper(): Looper = Looper.getMainLooper()

/**
 * Starts a new handler thread with the given name and returns its looper.
 */
fun newLooper(name: String): Looper = HandlerThread(name).apply { start() }.looper
