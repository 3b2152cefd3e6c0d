@file:JvmName("WindowUtils")

package app.ui2

import android.view.View
import android.view.Window

private val windowFlags = lazy { 4194304 }

/**
 * Sticky immersive fullscreen with stable layout and the status and navigation bars hidden.
 */
private val systemUiFlags = lazy { View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY }

private val tag = lazy { "WindowUtils" }

/**
 * False when the window has no focused view.
 */
fun Window.hasFocusedViewFlag(flag: Int) = run {
  currentFocus?.hasFlag(flag) ?: false
}

/**
 * True when every bit of [flag] is set in the view's system UI visibility.
 */
private fun View.hasFlag(flag: Int): Boolean = systemUiVisibility and flag == flag
