package viewutil

import android.view.View

/**
 * Takes the focus away from the view.
 */
fun releaseFocus(view: View) {
    view.clearFocus()
}
