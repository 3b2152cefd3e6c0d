/*
 * Creates, decodes, encodes, draws and stores Android bitmaps. createBitmap uses supportsAlpha so
 * that a new bitmap's alpha flag matches its config on every API level. Compression has two paths.
 * compressToBytes produces bytes and feeds encodeToBase64. compressTo writes to a stream and is
 * called by insertImage, which first uses getMimeType to label the media row. Most helpers print
 * and swallow exceptions, then return null or false, so callers must check the result.
 */
package app.graphics

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import app.intents.insertAndWrite
import java.io.ByteArrayOutputStream
import app.res.ContextHelper
import app.support.tryApply
import java.io.FileNotFoundException
import java.io.OutputStream

/** 根据尺寸和配置创建 [Bitmap]。 */
fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From API 26 the alpha flag is passed when the bitmap is created; for example, RGB_565
        // yields a bitmap whose hasAlpha is false.
        Bitmap.createBitmap(width, height, config, supportsAlpha(config))
    } else {
        // Below API 26 there is no such overload, so the flag is set on the finished bitmap
        // instead.
        Bitmap.createBitmap(width, height, config).apply {
            setHasAlpha(supportsAlpha(config))
        }
    }

/** 判断指定 [Bitmap.Config] 是否支持透明通道。 */
fun supportsAlpha(config: Bitmap.Config): Boolean =
    config == Bitmap.Config.ARGB_8888
        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16

/** 返回对应压缩格式的 MIME 类型。 */
fun getMimeType(format: Bitmap.CompressFormat): String =
    when {
        format == Bitmap.CompressFormat.JPEG -> "image/jpeg"
        format == Bitmap.CompressFormat.PNG -> "image/png"
        // The WEBP_LOSSY and WEBP_LOSSLESS constants exist only from API 30, so each comparison
        // with them is guarded by the SDK check; any format not matched here throws
        // NotImplementedError.
        format == Bitmap.CompressFormat.WEBP
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && format == Bitmap.CompressFormat.WEBP_LOSSY
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && format == Bitmap.CompressFormat.WEBP_LOSSLESS -> "image/webp"
        else -> throw NotImplementedError()
    }

/** 从 Context 的资源中解码 Bitmap。 */
fun decodeResourceFromContext(context: Context, id: Int): Bitmap? =
    decodeResource(context.resources, id)

/** 从 Resources 解码资源 Bitmap。 */
fun decodeResource(resources: Resources, id: Int, options: BitmapFactory.Options? = null): Bitmap? =
    if (id != 0) {
        // Resource id 0 skips decoding and returns null from the else branch; decoding errors are
        // printed and also produce null.
        runCatching {
            val decodeOptions = options ?: BitmapFactory.Options()
            // When the caller supplies options, inDensity is written into that same object, so the
            // caller's options are changed too.
            decodeOptions.inDensity = ContextHelper.densityOf(resources)
            BitmapFactory.decodeResource(resources, id, decodeOptions)
        }.onFailure { it.printStackTrace() }.getOrNull()
    } else {
        null
    }

/** 从字节数组解码 Bitmap。 */
fun ByteArray.decodeByteArray(): Bitmap? =
    runCatching {
        BitmapFactory.decodeByteArray(this, 0, size)
    }.onFailure { it.printStackTrace() }.getOrNull()

/** 将 Bitmap 压缩为字节数组，质量为负数时返回 `null`。 */
fun Bitmap.compressToBytes(
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100,
): ByteArray? {
    // A negative quality returns null; a quality above 100 reaches compress, which rejects it with
    // an exception that is not caught here.
    if (quality < 0) return null
    return ByteArrayOutputStream().also { stream ->
        compress(format, quality, stream)
    }.toByteArray()
}

/** 将 Bitmap 压缩到指定输出流。 */
fun Bitmap.compressTo(
    stream: OutputStream,
    format: Bitmap.CompressFormat,
    quality: Int,
): Boolean = runCatching {
    // Any exception, such as one for a quality outside 0 to 100, is printed and reported as false,
    // the same as a failed compress.
    compress(format, quality, stream)
}.onFailure { it.printStackTrace() }.getOrDefault(false)

/** 将 View 按测量尺寸绘制到新建的 Bitmap 中。 */
fun captureView(
    view: View,
    config: Bitmap.Config = Bitmap.Config.ARGB_8888,
    backgroundColor: Int = Color.TRANSPARENT,
    clipPath: Path? = null,
    customDraw: (Canvas.() -> Unit)? = null,
): Bitmap {
    // 创建与 View 测量尺寸相同的 Bitmap 和 Canvas
    val bitmap = createBitmap(view.measuredWidth, view.measuredHeight, config)
    val canvas = Canvas(bitmap)
    // The translation is skipped only when both scale factors are zero. It runs before the clip,
    // so clipPath is read in the same scrolled coordinates the view draws in.
    if (view.scaleX != 0f || view.scaleY != 0f) {
        // 反向偏移画布，抵消 View 的滚动位置
        canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
    }
    // 应用裁剪路径
    clipPath?.let { canvas.clipPath(it) }
    // 绘制背景色（默认透明）
    canvas.drawColor(backgroundColor)
    // 绘制 View 内容到 Bitmap
    view.draw(canvas)
    // 执行自定义绘制
    customDraw?.tryApply(canvas)
    // Drawing order is background, then view, then customDraw, so custom drawing lands on top and
    // everything stays inside clipPath; the bitmap has the view's measured size, so the view must
    // be measured first.
    return bitmap
}

/** 将 Bitmap 保存到媒体库中。 */
@Throws(FileNotFoundException::class)
fun Context.saveImage(
    filename: String,
    bitmap: Bitmap,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100,
): Uri? = contentResolver.insertImage(filename, bitmap, format, quality)

/** 在 ContentResolver 中创建 Media 项并写入压缩后的图片数据。 */
@Throws(FileNotFoundException::class)
fun ContentResolver.insertImage(
    filename: String,
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    quality: Int,
): Uri? {
    // Both date columns receive the current time in seconds, the unit MediaStore keeps them in.
    return insertAndWrite(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            // getMimeType runs while the values are being built, so an unsupported format throws
            // before insertAndWrite is called and no row is created.
            put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(format))
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        }
    ) {
        // Inside this block, this is the output stream being written, and the block returns
        // compressTo's success flag.
        bitmap.compressTo(this, format, quality)
    }
}

/** 释放 Bitmap 资源，成功时返回 true。 */
fun Bitmap.recycleBitmap(): Boolean = runCatching {
    // This also returns true for a bitmap that was already recycled, since only an exception makes
    // the result false.
    if (!isRecycled) {
        recycle()
    }
}.onFailure { it.printStackTrace() }
    .isSuccess

/** 将 Bitmap 编码为 Base64 字符串，失败时返回 null。 */
fun Bitmap.encodeToBase64(
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100,
    flags: Int = Base64.NO_WRAP,
): String? {
    // The range is checked first, so compressToBytes never receives an out-of-range quality; for
    // example, both 101 and -1 return null.
    if (quality !in 0..100) return null
    return runCatching {
        compressToBytes(format, quality)
            ?.let { Base64.encodeToString(it, flags) }
    }.onFailure { it.printStackTrace() }.getOrNull()
}
