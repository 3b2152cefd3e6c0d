package display

import android.content.res.Configuration

fun Configuration.isFontScaleAtLeast(scale: Float): Boolean = fontScale >= scale

fun Configuration.isScreenWidthBelow(widthDp: Int): Boolean = screenWidthDp < widthDp
