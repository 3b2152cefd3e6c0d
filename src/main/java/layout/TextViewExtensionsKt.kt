/*
 * Extension helpers set up a TextView's focus, touch, compound drawables, line layout, input
 * filters, cursor and IME actions, and most of them return the receiver so calls can be chained.
 * Several helpers take the view's single listener slot for touch or editor actions, so a later
 * call replaces what an earlier one installed; focus is the exception, because chainFocusListener
 * wraps the old listener. The clear-button setup feeds a TextWatcher, a chained focus listener and
 * a click listener into one visibility rule. Cursor and editor access use reflection on framework
 * fields, and the field names are chosen by API level.
 */
@file:JvmName("TextViewExtensionsKt")

package layout

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.ColorInt
import kotlinx.reflect.FieldSetter
import kotlinx.reflect.Reflector
import android.text.method.LinkMovementMethod
import app.graphics.DrawableUtils
import app.support.tryBiCompute
import app.support.tryCompute
import strings.hasText
import app.ui2.locationOnScreen
import app.ui2.setVisible

// Runs the handler registered for the IME action; a missing handler or a null result counts as not handled.
private fun dispatchEditorAction(
    map: Map<Int, (TextView, KeyEvent?) -> Boolean>,
    textView: TextView,
    actionId: Int,
    event: KeyEvent?,
): Boolean {
    val handler = map[actionId] ?: return false
    return handler.tryBiCompute(textView, event) ?: false
}

/**
 * Wraps the current focus listener instead of replacing it, so the earlier listener runs first and
 * then the new one. Passing the listener that is already installed changes nothing, so it is never
 * run twice for one focus change.
 */
fun TextView.chainFocusListener(listener: View.OnFocusChangeListener): TextView {
    val existing = onFocusChangeListener

    when {
        existing == null -> {
            onFocusChangeListener = listener
        }

        existing != listener -> {
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                existing.onFocusChange(view, hasFocus)
                listener.onFocusChange(view, hasFocus)
            }
        }
    }

    return this
}
/**
 * Hit-tests the left compound drawable (index 0) on ACTION_DOWN only, so the click fires on press
 * and consumes the event; every other touch returns false and goes on to normal handling. The zone
 * runs from the view's screen x to x + totalPaddingLeft: a view at x=100 with totalPaddingLeft=48
 * reacts to rawX 100..148. This replaces any touch listener, including one set by
 * setEndDrawableClickListener.
 */
fun TextView.setStartDrawableClickListener(listener: View.OnClickListener): TextView {
    setOnTouchListener { v, event ->
        val textView = v as TextView
        val drawable = compoundDrawables[0] ?: return@setOnTouchListener false
        // A drawable with no intrinsic size is treated as absent, so it gets no hit zone.
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return@setOnTouchListener false

        if (event.action == MotionEvent.ACTION_DOWN) {
            val start = textView.locationOnScreen[0].toFloat()
            val end = start + textView.totalPaddingLeft
            val eventX = event.rawX
            if (eventX in start..end) {
                listener.onClick(textView)
                return@setOnTouchListener true
            }
        }
        false
    }
    return this
}
/**
 * Mirrors the start version for the right drawable (index 2), measured back from the right edge.
 * With the view at screen x=100 and width=300, end is 400, and totalPaddingRight=48 gives the zone
 * 352..400.
 */
fun TextView.setEndDrawableClickListener(listener: View.OnClickListener): TextView {
    setOnTouchListener { v, event ->
        val textView = v as TextView
        val drawable = compoundDrawables[2] ?: return@setOnTouchListener false
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return@setOnTouchListener false

        if (event.action == MotionEvent.ACTION_DOWN) {
            val end = (textView.locationOnScreen[0] + textView.width).toFloat()
            val start = end - textView.totalPaddingRight
            val eventX = event.rawX
            if (eventX in start..end) {
                listener.onClick(textView)
                return@setOnTouchListener true
            }
        }
        false
    }
    return this
}

/**
 * Switches focus, click, long click and cursor together, so a read-only view can't be edited or
 * tapped into; passing false turns all five back on.
 */
fun TextView.setReadOnly(readOnly: Boolean): TextView {
    isFocusable = !readOnly
    isFocusableInTouchMode = !readOnly
    isClickable = !readOnly
    isLongClickable = !readOnly
    isCursorVisible = !readOnly
    return this
}
fun TextView.setTypefaceStyle(style: Int): TextView {
    typeface = Typeface.defaultFromStyle(style)
    return this
}

fun TextView.setSingleLineEllipsized(
    includeFontPadding: Boolean = false,
    ellipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END,
) {
    this.includeFontPadding = includeFontPadding
    // setSingleLine, maxLines and setLines all pin the view to one line; the later
    // setLineSpacing(0f, 1f) drops any extra spacing so that line keeps its natural height.
    setSingleLine(true)
    maxLines = 1
    setLines(1)
    this.ellipsize=  ellipsize
    setLineSpacing(0f, 1f)
}
fun TextView.appendInputFilters(vararg filters: InputFilter) {
    // New filters are added after the existing ones, so the earlier filters process input first.
    this.filters = this.filters + filters
}
fun TextView.setupClearButton(
    clearView: View,
    alwaysVisible: Boolean,
    secondaryFocusListener: View.OnFocusChangeListener?,
    onClearAction: (TextView) -> Unit,
): TextView {
    // The clear view shows when alwaysVisible is set, or when it is enabled, the field is focused
    // and the text is not empty; in every other case it is hidden.
    fun updateClearVisibility(focused: Boolean) {
        clearView.setVisible(
            alwaysVisible
                    || (clearView.isEnabled && focused
                    && hasText(text)),
        )
    }

    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable) {
            // Any edit, including a clear, removes the shown error.
            error = null
            updateClearVisibility(hasFocus())
        }
    })

    // Visibility is updated before the secondary listener runs, so that listener sees the clear
    // view already in its new state.
    chainFocusListener { view, hasFocus ->
        updateClearVisibility(hasFocus)
        secondaryFocusListener?.onFocusChange(view, hasFocus)
    }

    clearView.setOnClickListener {
        // Focus is requested before the clear action, so the field stays focused while its text
        // empties.
        requestFocus()
        onClearAction(this)
    }

    // Sets the starting visibility before any text or focus event arrives.
    updateClearVisibility(hasFocus())
    return this
}

fun TextView.setupClearButtonWithCallbacks(
    clearView: View,
    alwaysVisible: Boolean = false,
    secondaryFocusListener: View.OnFocusChangeListener? = null,
    shouldClear: ((TextView) -> Boolean)? = null,
    afterClear: ((TextView) -> Unit)? = null,
): TextView {
    return setupClearButton(
        clearView = clearView,
        alwaysVisible = alwaysVisible,
        secondaryFocusListener = secondaryFocusListener,
        onClearAction = { textView ->
            val shouldClear = shouldClear?.tryCompute(textView) ?: true
            if (shouldClear) {
                textView.clearText()
                afterClear?.invoke(textView)
            }
        },
    )
}
fun TextView.clearText(): TextView {
    setText("")
    return this
}

// The framework's hidden Editor instance, read and written through reflection.
var TextView.editor: Any?
    get() {
        // Reads the private mEditor field; the setter writes the same field.
        return Reflector.forClass(TextView::class.java).getField(this, "mEditor", Any::class.java)
    }
    set(value) {
        FieldSetter.setField(this, TextView::class.java, "mEditor", value)
    }
fun TextView.enableLinks(): TextView {
    movementMethod = LinkMovementMethod.getInstance()
    // A transparent highlight hides the tint a tapped link would otherwise show.
    highlightColor = Color.TRANSPARENT
    return this
}
fun TextView.setMarquee() {
    setHorizontallyScrolling(true)
    setSingleLineEllipsized(ellipsize = TextUtils.TruncateAt.MARQUEE)
    // -1 makes the marquee repeat without end; the view must be selected, and is made focusable,
    // for the marquee to run.
    marqueeRepeatLimit = -1
    isSelected = true
    isFocusable = true
    isFocusableInTouchMode = true
}
fun TextView.setScrollable(): TextView {
    // Turns off horizontal scrolling so long lines wrap, and lets touch drags scroll the text
    // vertically.
    setHorizontallyScrolling(false)
    movementMethod = ScrollingMovementMethod.getInstance()
    return this
}

fun TextView.setCursorColor(@ColorInt colorPrimary: Int, @ColorInt colorContainer: Int): TextView {
    return setCursorDrawable(DrawableUtils.createCursorDrawable(colorPrimary, colorContainer))
}

fun TextView.setCursorDrawable(cursorDrawable: Drawable): TextView {
    // From API 29 the public textCursorDrawable property is set after the editor reference is
    // cleared. Earlier versions write the drawable into TextView's own field and into the editor's
    // field by reflection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        editor = null
        textCursorDrawable = cursorDrawable
    } else {
        FieldSetter.setField(this, TextView::class.java, "mCursorDrawable", cursorDrawable)
        setEditorCursorDrawable(cursorDrawable)
    }
    return this
}
fun TextView.setStartDrawable(start: Drawable?) {
    // Replaces only the left drawable and keeps the other three, read back from compoundDrawables;
    // all four get their intrinsic bounds, and null removes the left one.
    setCompoundDrawablesWithIntrinsicBounds(
        start,
        compoundDrawables[1],
        compoundDrawables[2],
        compoundDrawables[3],
    )
}

fun TextView.setEndDrawable(end: Drawable?) {
    setCompoundDrawablesWithIntrinsicBounds(
        compoundDrawables[0],
        compoundDrawables[1],
        end,
        compoundDrawables[3],
    )
}

fun TextView.setTopDrawable(top: Drawable?) {
    setCompoundDrawablesWithIntrinsicBounds(
        compoundDrawables[0],
        top,
        compoundDrawables[2],
        compoundDrawables[3],
    )
}

// Before API 28 the Editor keeps the cursor as an array of two drawables.
fun TextView.setEditorCursorDrawable(value: Drawable?) {
    // When the view has no editor, nothing is written.
    val editor = editor ?: return

    // From API 28 the editor holds a single drawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        FieldSetter.setField(editor, editor.javaClass, "mDrawableForCursor", value)
    } else FieldSetter.setField(
        editor,
        editor.javaClass,
        "mCursorDrawable",
        value?.let { arrayOf(it, it) },
    )
}


/**
 * Registers a handler for IME_ACTION_DONE only, so every other action returns false; it replaces
 * any editor-action listener already set.
 */
fun TextView.setOnEditorAction(block: (view: TextView, event: KeyEvent?) -> Boolean) {
    setEditorActionHandlers(
        *arrayOf(
            EditorInfo.IME_ACTION_DONE to block,
        ),
    )
}

fun TextView.setEditorActionHandlers(vararg actionHandlers: Pair<Int, (TextView, KeyEvent?) -> Boolean>) {
    // The map is built once; if an action id appears twice, toMap keeps the last pair.
    val handlers: Map<Int, (TextView, KeyEvent?) -> Boolean> =
        actionHandlers.toMap()
    setOnEditorActionListener { textView, actionId, event ->
        return@setOnEditorActionListener dispatchEditorAction(handlers, textView, actionId, event)
    }
}

/** Static spellings for callers that pass the TextView first. */
@JvmName("setEndDrawableOf")
fun setEndDrawable(textView: TextView, end: Drawable?) = textView.setEndDrawable(end)

@JvmName("setEndDrawableClickListenerOf")
fun setEndDrawableClickListener(textView: TextView, listener: View.OnClickListener): TextView =
    textView.setEndDrawableClickListener(listener)
