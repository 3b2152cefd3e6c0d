package model

import android.graphics.drawable.Drawable

/**
 * What a two-button dialog shows and reports. DialogHelper.showCustomDialog builds it, message 7
 * carries it to MainActivity, and DualButtonItem shows it. The listener gets (positive, button,
 * extra); message 2 closes the dialog unless it is persistent.
 */
class ItemState(
    val id: Int,
    val icon: Drawable?,
    val message: CharSequence?,
    val isCancelable: Boolean,
    val extra: Any?,
    val isPersistent: Boolean,
    val positiveText: CharSequence?,
    val negativeText: CharSequence?,
    val isRtl: Boolean,
    val listener: ((Any?, Any?, Any?) -> Unit)?
)

/**
 * The one-button counterpart: DialogHelper.showFunctionDialog builds it, message 9 carries it and
 * SingleButtonItem shows it. The listener gets (button, extra).
 */
class SingleItemState(
    val id: Int,
    val icon: Drawable?,
    val message: CharSequence?,
    val isCancelable: Boolean,
    val extra: Any?,
    val isPersistent: Boolean,
    val buttonText: CharSequence?,
    val listener: ((Any?, Any?) -> Unit)?
)
