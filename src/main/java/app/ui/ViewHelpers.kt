/*
 * Builds and styles the views that screens assemble. Extension functions style text, input fields,
 * cards and dividers. The row and card builders create a container from a shared factory and
 * attach it to the parent. They then add and style the children, pass the views to a caller
 * callback, and only at the end replace the container's layout params with full-width, wrap-height
 * LinearLayout params. AnimatedView plays its Lottie animation only while attached. The
 * ViewHelpers object forwards static-style calls to the top-level functions.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import androidx.core.content.ContextCompat
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.animation.ViewAnimator
import app.graphics.defaultDividerColor
import app.graphics.setRoundedShape
import layout.setCursorColor
import layout.setEndDrawable
import layout.setOnEditorAction
import layout.setStartDrawableClickListener
import layout.setStartDrawable
import layout.setSingleLineEllipsized as setTextFlags
import layout.setTypefaceStyle
import app.util.Dimens
import app.graphics.DrawableUtils.checkedStateDrawable
import app.graphics.DrawableUtils.loadDrawable
import app.support.tryRun
import app.tabs.PagerContainerLayout as BaseFrameLayout
import app.tabs.BaseLinearLayout
import app.tabs.addChild
import app.tabs.contextOf
import app.tabs.ViewFactories.frameLayoutFactory as getFrameLayoutFactory
import app.tabs.ViewFactories.linearLayoutFactory as getLinearLayoutFactory
import app.ui2.findChild
import app.tabs.ViewFactories.checkBoxFactory as getCheckBoxFactory
import app.tabs.ViewFactories.textViewFactory as getTextViewFactory
import app.ui2.hideKeyboard
import app.ui2.setPaddingAll
import app.ui2.wrapWithTheme as wrapContext
import com.xc.nsla.R
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.applyInsetter
import com.airbnb.lottie.LottieAnimationView

fun View.fadeIn(duration: Long) {
    // Starts the animator that ViewAnimator creates for this view, with the given duration in
    // milliseconds.
    ViewAnimator.createAnimator(this).setDuration(duration).start()
}

fun TextView.setOnImeDoneAction(action: () -> Unit) {
    val textView = this
    // Handles every editor action id the same way. It hides the keyboard before running the
    // action, and returning true marks the action as consumed.
    textView.setOnEditorAction { view, _ ->
        view.hideKeyboard()
        action.tryRun()
        true
    }
}

fun createSettings(view: View): Insetter {
    // Returns the Insetter that applyInsetter builds, so callers can keep a handle to it.
    return view.applyInsetter {
        type(true, false, false, false, false, false, false, false) {
            padding(false, false, false, true, false, false, false)
        }
    }
}

fun configureAutoSizeText(textView: TextView, minSize: Int, maxSize: Int) {
    textView.setTextFlags()
    textView.setHorizontallyScrolling(false)
    // minSize and maxSize are in sp and sizes step by 1 sp. Horizontal scrolling is off so the
    // text is fitted to the width instead of running past it.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP)
}

/**
 * Centers the text, applies a single-line setting, sets the size in sp and a color (opaque
 * 0xFF9E00B7 by default), and returns the same view for chaining.
 */
fun TextView.styleTitle(color: Int = 0xFF9E00B7.toInt(), textSize: Float = 18f): TextView {
    gravity = Gravity.CENTER
    setTextFlags()
    this.textSize = textSize
    setTextColor(color)
    setTypefaceStyle(1)
    return this
}

/**
 * Builds a row of at least 48 dp: the title sits at the start, vertically centered, with an
 * optional 24 dp start icon, and the trailing text sits at the end with an optional 16 dp arrow.
 * bindClickListener runs after both children are laid out but before the row's own params are
 * replaced, so the params it sets on the container are overwritten.
 */
fun createLabeledRow(
    parent: BaseLinearLayout,
    iconRes: Int?,
    title: CharSequence,
    trailingText: CharSequence?,
    showArrow: Boolean = true,
    bindClickListener: (
        container: BaseFrameLayout,
        mainTextView: TextView,
        hintTextView: TextView
    ) -> Unit
): FrameLayout {
    val container = getFrameLayoutFactory().invoke(wrapContext(contextOf(parent), 0))
    addChild(parent, container, container.layoutParams)
    container.minimumHeight = Dimens.dp(48)

    val mainTextView = getTextViewFactory().invoke(wrapContext(contextOf(container), 0))
    addChild(container, mainTextView, mainTextView.layoutParams)
    // The text is cleared first and set to title only after the icon, gravity and size are
    // applied.
    mainTextView.text = null
    if (iconRes != null) {
        mainTextView.gravity = Gravity.CENTER_VERTICAL
        mainTextView.compoundDrawablePadding = Dimens.dp(8)
        mainTextView.setStartDrawable(loadDrawable(mainTextView.context, iconRes, Dimens.dp(24), Dimens.dp(24)))
    }
    mainTextView.textSize = 16f
    mainTextView.setTextColor(0xFF000000.toInt())
    mainTextView.text = title
    val mainParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    mainParams.gravity = Gravity.CENTER_VERTICAL
    mainTextView.layoutParams = mainParams

    val hintTextView = getTextViewFactory().invoke(wrapContext(contextOf(container), 0))
    addChild(container, hintTextView, hintTextView.layoutParams)
    hintTextView.text = null
    if (showArrow) {
        hintTextView.gravity = Gravity.CENTER_VERTICAL
        hintTextView.compoundDrawablePadding = Dimens.dp(8)
        // The arrow is drawn after the trailing text, with 8 dp between them.
        hintTextView.setEndDrawable(loadDrawable(hintTextView.context, R.drawable.more, Dimens.dp(16), Dimens.dp(16)))
    }
    hintTextView.textSize = 14f
    hintTextView.setTextColor(0xFF999999.toInt())
    hintTextView.text = trailingText
    val hintParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    hintParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    hintTextView.layoutParams = hintParams

    bindClickListener(container, mainTextView, hintTextView)
    val layout = container
    layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return layout
}

/**
 * Same layout as createLabeledRow, but a checkbox with 24 dp checked-state icons and 10 dp padding
 * all round takes the end slot. The checkbox starts unchecked and gets the caller's checked value
 * only after its styling.
 */
fun createCheckableRow(
    parent: BaseLinearLayout,
    iconRes: Int?,
    title: CharSequence,
    checked: Boolean,
    bindClickListener: (
        container: BaseFrameLayout,
        mainTextView: TextView,
        check: CheckBox
    ) -> Unit
): FrameLayout {
    val container = getFrameLayoutFactory().invoke(wrapContext(contextOf(parent), 0))
    addChild(parent, container, container.layoutParams)
    container.minimumHeight = Dimens.dp(48)

    val mainTextView = getTextViewFactory().invoke(wrapContext(contextOf(container), 0))
    addChild(container, mainTextView, mainTextView.layoutParams)
    mainTextView.text = null
    if (iconRes != null) {
        mainTextView.gravity = Gravity.CENTER_VERTICAL
        mainTextView.compoundDrawablePadding = Dimens.dp(8)
        mainTextView.setStartDrawable(loadDrawable(mainTextView.context, iconRes, Dimens.dp(24), Dimens.dp(24)))
    }
    mainTextView.textSize = 16f
    mainTextView.setTextColor(0xFF000000.toInt())
    mainTextView.text = title
    val mainParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    mainParams.gravity = Gravity.CENTER_VERTICAL
    mainTextView.layoutParams = mainParams

    val checkBox = getCheckBoxFactory().invoke(wrapContext(contextOf(container), 0))
    addChild(container, checkBox, checkBox.layoutParams)
    checkBox.text = null
    checkBox.isChecked = false
    checkBox.gravity = Gravity.CENTER_VERTICAL
    setCheckIcons(checkBox)
    checkBox.setPaddingAll(Dimens.dp(10))
    checkBox.setTextColor(0xFF000000.toInt())
    checkBox.textSize = 16f
    checkBox.isChecked = checked
    val checkParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    checkParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
    checkBox.layoutParams = checkParams

    bindClickListener(container, mainTextView, checkBox)
    val layout = container
    layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return layout
}

/**
 * The background is set before the padding because setting a background can replace padding with
 * the drawable's own. The two setPadding calls leave 25 dp left and right and 20 dp top and
 * bottom. The minimum height is 72 dp.
 */
fun View.styleCard() {
    val view = this
    view.minimumHeight = Dimens.dp(72)
    view.setBackgroundResource(R.drawable.shadow)
    val horizontal = Dimens.dp(25)
    view.setPadding(horizontal, view.paddingTop, horizontal, view.paddingBottom)
    val vertical = Dimens.dp(20)
    view.setPadding(view.paddingLeft, vertical, view.paddingRight, vertical)
}

/**
 * The block fills the card after it is styled, and the card's layout params become full width and
 * wrap height only afterwards.
 */
fun createCardLayout(parent: BaseLinearLayout, block: BaseLinearLayout.() -> Unit) {
    val card = getLinearLayoutFactory().invoke(wrapContext(contextOf(parent), 0))
    addChild(parent, card, card.layoutParams)
    // The card's rows stack.
    card.orientation = LinearLayout.VERTICAL
    card.styleCard()
    block(card)
    card.layoutParams =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

// Factories are created once and reused by every caller
private val lazyCustomViewFactory by lazy { { context: Context -> ThemedView(context) } }

/**
 * Returns the same lambda instance on every call, created on first use.
 */
fun getCustomViewFactory(): (Context) -> ThemedView = lazyCustomViewFactory

private val lazyAnimatedViewFactory by lazy { { context: Context -> AnimatedView(context) } }

fun getAnimatedViewFactory(): (Context) -> AnimatedView = lazyAnimatedViewFactory

/**
 * Loads the Lottie image assets from the "images" assets folder. Playback starts when the view is
 * attached, and it pauses before detaching so it does not run while off screen.
 */
class AnimatedView(context: Context) : LottieAnimationView(context) {

    init {
        setImageAssetsFolder("images")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playAnimation()
    }

    override fun onDetachedFromWindow() {
        pauseAnimation()
        super.onDetachedFromWindow()
    }
}

/**
 * Removes the background and shows a white cursor 1 dp wide with white text and hint. Focusing the
 * field selects all of its text. Returns the same view for chaining.
 */
fun TextView.styleInputField(textSize: Float = 14f): TextView {
    background = null
    gravity = Gravity.CENTER_VERTICAL
    compoundDrawablePadding = Dimens.dp(5)
    setCursorColor(0xFFFFFFFF.toInt(), Dimens.dp(1))
    setSelectAllOnFocus(true)
    setTextFlags()
    highlightColor = 0xFFDC00FF.toInt() // 高亮颜色
    setHintTextColor(0xFFFFFFFF.toInt()) // HintText颜色
    hint = "\u8bf7\u8f93\u5165" // 默认HintText
    setTextColor(0xFFFFFFFF.toInt()) // 主文字颜色
    this.textSize = textSize
    return this
}

/**
 * Draws a shape with a 25 dp radius whose fill and 1 dp stroke use the same color. The background
 * is set before the 16 dp horizontal padding so it cannot overwrite that padding. The top and
 * bottom padding are kept.
 */
fun applyRoundedBackground(view: View): View {
    val radius = Dimens.dpFloat(25)
    val strokeWidth = Dimens.dp(1)
    val join = Paint.Join.MITER
    val cap = Paint.Cap.BUTT
    view.background = GradientDrawable().setRoundedShape(
        0xFF39005F.toInt(), radius, strokeWidth, 0xFF39005F.toInt(), 0f, 0f, join, cap
    )
    val horizontal = Dimens.dp(16)
    view.setPadding(horizontal, view.paddingTop, horizontal, view.paddingBottom)
    return view
}

/**
 * Swaps the 24 dp start icon between the agree_on and agree_off drawables.
 */
fun TextView.setAgreeIcon(agreed: Boolean) {
    val textView = this
    val drawable = if (agreed) {
        loadDrawable(textView.context, R.drawable.agree_on, Dimens.dp(24), Dimens.dp(24))
    } else {
        loadDrawable(textView.context, R.drawable.agree_off, Dimens.dp(24), Dimens.dp(24))
    }
    textView.setStartDrawable(drawable)
}

fun TextView.setOnClickAction(action: () -> Unit): TextView {
    val textView = this
    // A click on the start drawable always runs the action. A click on the rest of the view goes
    // through the selection check below.
    textView.setStartDrawableClickListener { action() }
    textView.setOnClickListener {
        // 是否有选中文本，选中了则不触发点击
        if (textView.selectionStart == -1 && textView.selectionEnd == -1) {
            action()
        }
    }
    return textView
}

/**
 * Uses one drawable for both states, showing checked_on when checked and checked_off otherwise,
 * each 24 dp square.
 */
fun setCheckIcons(button: CompoundButton) {
    val context = button.context
    button.setButtonDrawable(
        checkedStateDrawable(
            loadDrawable(context, R.drawable.checked_on, Dimens.dp(24), Dimens.dp(24)),
            loadDrawable(context, R.drawable.checked_off, Dimens.dp(24), Dimens.dp(24))
        )
    )
}

/**
 * With cross true, dividers are drawn before the first child, between children and after the last
 * one. Otherwise they are drawn only between children. For example, the defaults give 10 dp gaps
 * between rows.
 */
fun LinearLayout.applyDividers(
    thickness: Int = Dimens.dp(10),
    color: Int = defaultDividerColor(),
    cross: Boolean = false
): LinearLayout {
    return applyDividerDrawable(
        this,
        thickness,
        color,
        if (cross) {
            LinearLayout.SHOW_DIVIDER_BEGINNING or LinearLayout.SHOW_DIVIDER_MIDDLE or LinearLayout.SHOW_DIVIDER_END
        } else {
            LinearLayout.SHOW_DIVIDER_MIDDLE
        }
    )
}

fun applyDividerDrawable(layout: LinearLayout, thickness: Int, color: Int, showDividers: Int): LinearLayout {
    layout.showDividers = showDividers
    // A plain color drawable has no intrinsic size, so the divider thickness is supplied here
    layout.dividerDrawable = object : ColorDrawable(color) {
        override fun getIntrinsicHeight(): Int = thickness

        // Width and height both return thickness, so the same drawable works for horizontal and
        // vertical layouts.
        override fun getIntrinsicWidth(): Int = thickness
    }
    return layout
}

/**
 * A TextView takes focus itself, and a ViewGroup passes focus to the TextView child that findChild
 * returns. Any other view gets no focus. The toast and the animation run in every case, with 800
 * ms as the default duration.
 */
fun View.showMessageAndFocus(msg: CharSequence, duration: Long = 800L) {
    if (this is TextView) {
        requestFocus()
    } else if (this is ViewGroup) {
        val textView = findChild(this, TextView::class.java, null)
        textView?.requestFocus()
    }
    DialogHelper.showToast(context, msg)
    fadeIn(duration)
}

/** Static spellings of the helpers above, as screens call them. */
object ViewHelpers {
    /**
     * The getter is evaluated on each access but always yields the shared lazy factory.
     */
    val customViewFactory: (Context) -> ThemedView
        get() = getCustomViewFactory()

    fun styleCard(view: View) = view.styleCard()

    fun configureAutoSizeText(textView: TextView, minSize: Int, maxSize: Int) =
        app.ui.configureAutoSizeText(textView, minSize, maxSize)

    fun createSettings(view: View): Insetter = app.ui.createSettings(view)

    fun setCheckIcons(button: CompoundButton) = app.ui.setCheckIcons(button)

    /**
     * Shows dividers only between children.
     */
    fun configureContainer(layout: LinearLayout, thickness: Int = Dimens.dp(10)) = layout.applyDividers(thickness)

    /**
     * Does the same as configureContainer.
     */
    fun setChildSpacing(layout: LinearLayout, thickness: Int = Dimens.dp(10)) = layout.applyDividers(thickness)

    /**
     * Always shows the trailing arrow.
     */
    fun addInfoRow(
        parent: BaseLinearLayout,
        iconRes: Int?,
        title: CharSequence,
        trailingText: CharSequence?,
        bindClickListener: (container: BaseFrameLayout, mainTextView: TextView, hintTextView: TextView) -> Unit
    ): FrameLayout = createLabeledRow(parent, iconRes, title, trailingText, true, bindClickListener)

    fun section(parent: BaseLinearLayout, block: (BaseLinearLayout) -> Unit) = createCardLayout(parent, block)

    /** Shows the theme's touch feedback over [view] when it is pressed. */
    fun applyClickEffect(view: View) {
        val outValue = TypedValue()
        // Passing true resolves the theme reference, so resourceId points at the theme's
        // selectable-background drawable.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        view.isClickable = true
        // View.setForeground exists from API 23. Older versions get the effect as a background
        // instead, which replaces any existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground = ContextCompat.getDrawable(view.context, outValue.resourceId)
        } else {
            view.setBackgroundResource(outValue.resourceId)
        }
    }

    /** A [width] px border of [color] around [view], over a transparent fill. */
    fun applyStroke(view: View, width: Int, color: Int) {
        // Replaces any existing background.
        view.background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(width, color)
        }
    }
}
