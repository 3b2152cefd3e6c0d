/*
 * Builds ShareCompat intent builders: one configured freely by the caller, and one preset to share
 * plain text under a chooser title.
 */
@file:JvmName("ShareUtils")

package android.app

import android.content.Context
import androidx.core.app.ShareCompat

fun newIntentBuilder(
    context: Context,
    function: ShareCompat.IntentBuilder.() -> Unit
) = ShareCompat.IntentBuilder(context).also(function)

fun createShareTextIntent(
    context: Context,
    chooserTitle: String,
    text: String
): ShareCompat.IntentBuilder = newIntentBuilder(context) {
    setType("text/plain").setChooserTitle(chooserTitle).setText(text)
}
