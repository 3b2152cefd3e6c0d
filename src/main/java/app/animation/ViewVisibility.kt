package app.animation

import android.view.View

/** Takes the view out of sight, keeping its place in the layout; setting it visible again shows it. */
fun View.hide() {
    clearAnimation()
    visibility = View.INVISIBLE
}
