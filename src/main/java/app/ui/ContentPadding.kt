package app.ui

import android.view.View
import app.util.Dimens

/**
 * Pads a content column on every side, 20dp unless told otherwise.
 */
fun View.setContentPadding(padding: Int = Dimens.dp(20)) {
    setPadding(padding, padding, padding, padding)
}
