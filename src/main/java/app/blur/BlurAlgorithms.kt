package app.blur

import android.content.Context
import android.graphics.Bitmap
import com.google.renderscript.Toolkit

/** Blurs a snapshot bitmap for a blurring view. */
interface BlurAlgorithm {
    fun blur(bitmap: Bitmap, radius: Float): Bitmap
}

/** Used on API 31 and above. */
class ModernBlurAlgorithm : BlurAlgorithm {
    override fun blur(bitmap: Bitmap, radius: Float): Bitmap = Toolkit.blur(bitmap, radius.toInt())
}

/** Used below API 31. */
class LegacyBlurAlgorithm(private val context: Context) : BlurAlgorithm {
    override fun blur(bitmap: Bitmap, radius: Float): Bitmap = Toolkit.blur(bitmap, radius.toInt())
}
