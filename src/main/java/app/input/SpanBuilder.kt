package app.input

import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

/**
 * Builds styled text piece by piece: each append starts a new segment, and the style calls that
 * follow (size, color, alignment, clickable...) apply to that segment only.
 */
class SpanBuilder {

    private val builder = SpannableStringBuilder()

    // Start of the segment the style calls apply to; end() moves it to the end of the text.
    private var segmentStart = 0

    private fun style(span: Any): SpanBuilder {
        if (segmentStart < builder.length) {
            builder.setSpan(span, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun append(text: CharSequence?): SpanBuilder {
        segmentStart = builder.length
        builder.append(text ?: "")
        return this
    }

    fun text(text: CharSequence?) = append(text)

    fun appendText(text: CharSequence?) = append(text)

    /** Text size of the segment: [size] in dp when [dip] is true, else in px. */
    fun size(size: Int, dip: Boolean) = style(AbsoluteSizeSpan(size, dip))

    fun gap(size: Int, dip: Boolean) = size(size, dip)

    fun addSpacing(size: Int, dip: Boolean) = size(size, dip)

    fun applyStyle(size: Int, dip: Boolean) = size(size, dip)

    /** Text size of the segment in px, bold when [isBold]. */
    fun appendSized(size: Int, isBold: Boolean): SpanBuilder {
        size(size, false)
        if (isBold) style(StyleSpan(Typeface.BOLD))
        return this
    }

    /** Colour of the current segment; setting it colours that segment. */
    @set:JvmName("assignColor")
    var color: Int = 0
        set(value) {
            field = value
            style(ForegroundColorSpan(value))
        }

    fun color(color: Int): SpanBuilder {
        this.color = color
        return this
    }

    fun setColor(color: Int) = color(color)

    fun textColor(color: Int) = color(color)

    fun setTextColor(color: Int) = color(color)

    fun alignment(alignment: Layout.Alignment) = style(AlignmentSpan.Standard(alignment))

    /** Makes the segment a link of [color] that runs [onClick] (the TextView needs a link movement method). */
    fun clickable(underline: Boolean, color: Int, onClick: () -> Unit) = style(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = underline
        }
    })

    fun appendClickable(underline: Boolean, color: Int, onClick: () -> Unit) = clickable(underline, color, onClick)

    fun appendLink(underline: Boolean, color: Int, onClick: () -> Unit) = clickable(underline, color, onClick)

    fun newLine() = append("\n")

    fun newline() = newLine()

    /** An empty line [height] px high. */
    fun appendSpacing(height: Int): SpanBuilder {
        append("\n")
        return size(height, false)
    }

    /** Ends the current segment: later style calls change nothing before this point. */
    fun end(): SpanBuilder {
        segmentStart = builder.length
        return this
    }

    fun endBlock() = end()

    fun clearStyle() = end()

    fun build(): CharSequence = builder

    companion object {
        fun build(block: SpanBuilder.() -> Unit): CharSequence = SpanBuilder().apply(block).build()

        fun appendSpace(builder: SpanBuilder, height: Int) = builder.appendSpacing(height)

        fun addSpacer(builder: SpanBuilder, height: Int) = builder.appendSpacing(height)
    }
}

fun SpanBuilder.addSpace(height: Int) = appendSpacing(height)

fun buildText(block: SpanBuilder.() -> Unit): CharSequence = SpanBuilder.build(block)

object SpannableHelper {
    fun build(block: (SpanBuilder) -> Unit): CharSequence = SpanBuilder.build(block)
}
