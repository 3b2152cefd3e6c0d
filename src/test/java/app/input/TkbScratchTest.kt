package app.input

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import app.badge.BadgeView
import app.graphics.DrawableUtils
import app.graphics.GradientFactory
import app.res.ColorStateFactory
import app.ui.ThemedView
import app.blur.ModernBlurAlgorithm
import com.xc.nsla.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], application = android.app.Application::class)
class TkbScratchTest {
    @Test
    fun spans() {
        var clicked = false
        val text = SpanBuilder.build {
            append("a\n"); size(16, true)
            append("bb"); color = 0xFF00FF00.toInt()
            append("link"); appendLink(underline = false, color = 1) { clicked = true }
            addSpace(10)
            end()
        } as Spanned
        assertEquals("a\nbblink\n", text.toString())
        val size = text.getSpans(0, 2, AbsoluteSizeSpan::class.java)
        assertEquals(1, size.size); assertEquals(16, size[0].size)
        val fg = text.getSpans(2, 4, ForegroundColorSpan::class.java)
        assertEquals(0xFF00FF00.toInt(), fg[0].foregroundColor)
        assertEquals(2, text.getSpanStart(fg[0])); 
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(1, link.size); assertEquals(4, text.getSpanStart(link[0])); assertEquals(8, text.getSpanEnd(link[0]))
        link[0].onClick(android.view.View(RuntimeEnvironment.getApplication()))
        assertTrue(clicked)
    }

    @Test
    fun drawables() {
        val ctx = RuntimeEnvironment.getApplication()
        val d = DrawableUtils.loadDrawable(ctx, R.drawable.more, 48, 30)!!
        assertEquals(48, d.intrinsicWidth); assertEquals(30, d.intrinsicHeight)
        val g = GradientFactory.drawableGradient(android.graphics.drawable.PaintDrawable(), intArrayOf(-1, -16777216), null, 90f,
            DrawableUtils.cornerRadii(4f), android.graphics.Shader.TileMode.CLAMP)
        g.setBounds(0, 0, 10, 10)
        val bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        g.draw(Canvas(bmp))
        val csl = ColorStateFactory.checkable(1, 2)
        assertEquals(1, csl.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        assertEquals(2, csl.defaultColor)
        val badge = BadgeView(ctx); badge.setBadgeText("x"); badge.layout(0, 0, 100, 100); badge.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        val root = FrameLayout(ctx); val blur = ThemedView(ctx); root.addView(blur)
        blur.setupBlur(root, ModernBlurAlgorithm()).setOverlayColor(0x0DFFFFFF).setBlurRadius(25f)
        root.measure(100, 100); root.layout(0, 0, 100, 100)
        root.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        println("gradient top=" + Integer.toHexString(bmp.getPixel(5, 0)) + " bottom=" + Integer.toHexString(bmp.getPixel(5, 9)))
    }
}
