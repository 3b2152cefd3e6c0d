package layout

import android.widget.RelativeLayout

/** The RelativeLayoutRules helpers as extensions of the params they add their rule to. */
fun RelativeLayout.LayoutParams.rightOf(anchorId: Int): RelativeLayout.LayoutParams = RelativeLayoutRules.rightOf(this, anchorId)

fun RelativeLayout.LayoutParams.alignParentEnd(): RelativeLayout.LayoutParams = RelativeLayoutRules.alignParentEnd(this)

fun RelativeLayout.LayoutParams.alignParentBottom(): RelativeLayout.LayoutParams = RelativeLayoutRules.alignParentBottom(this)
