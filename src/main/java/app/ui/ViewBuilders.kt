/*
 * Builds the app's views in code as extension builders on container types. Each builder creates
 * its view from a wrapped context of the parent and attaches it at once through LayoutHelper with
 * the view's current params. It then styles the view and finally replaces those params with ones
 * for the parent's layout type. The init block runs after the defaults, so it can override
 * styling. However, createTabText, createScrollView and createClearButton set their params after
 * init, so init cannot change their layout there. Composite builders such as createSearchBar nest
 * these calls inside createFrame.
 */
package app.ui

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.graphics.ShapeBuilder
import app.graphics.defaultBorderColor
import app.input.SpannableHelper as RichText
import app.pkg.AppInfo
import app.res.ColorStateFactory
import app.util.Dimens
import app.graphics.DrawableUtils
import app.screen.ScreenUtil
import app.support.tryApply
import app.tabs.PagerContainerLayout as BaseFrameLayout
import app.tabs.BaseLinearLayout
import app.tabs.BaseScrollView
import app.tabs.LayoutHelper
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.xc.nsla.R
import layout.enableLinks
import layout.setStartDrawable
import layout.setTypefaceStyle
import layout.setupClearButtonWithCallbacks
import layout.setSingleLineEllipsized as singleLine

/**
 * Builds a bottom-centred line that shows the version name followed by a tappable check-update
 * link; color defaults to translucent white.
 */
fun BaseFrameLayout.createVersionLabel(color: Int = 0x8CFFFFFF.toInt()): TextView {
    val textView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, textView, textView.layoutParams)
    textView.setText(null)
    textView.apply {

        val marginPx = Dimens.dp(18)

        // The same 18 dp is used as left and right padding, while the top and bottom padding keep
        // their existing values.
        setPadding(marginPx, paddingTop, marginPx, paddingBottom)
        enableLinks()

        gravity = Gravity.CENTER_VERTICAL
        textSize = 12f
        text = RichText.build { builder ->
            builder.text(buildString {
                append("当前版本 v")
                append(AppInfo.DEFAULT.versionName)
            })
            builder.color(color)
            builder.text("    检查更新")
            // Tapping the link starts a manual update check using the label's own context.
            builder.clickable(false, 0xFFDC00FF.toInt()) {
                textView.context?.let { ctx ->
                    AppUpdateHelper.checkUpdateManually(ctx)
                }
            }
            builder.end()
        }

        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Pins the label to the bottom centre of the frame, 20 dp above the frame's bottom
            // edge.
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bottomMargin = Dimens.dp(20)

        }
    }
    return textView
}

/**
 * When isShadow is true, the back arrow and text are both white; otherwise both are black.
 */
fun BaseFrameLayout.createTextButton(
    text: CharSequence,
    isShadow: Boolean,
    onClick: () -> Unit,
): TextView {
    val textView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, textView, textView.layoutParams)
    textView.setText(null)
    textView.apply {

        gravity = Gravity.CENTER_VERTICAL
        // Leaves 8 dp between the 24 dp back arrow and the text that follows it.
        compoundDrawablePadding = Dimens.dp(8)

        setStartDrawable(
            DrawableUtils.drawable(
                context,
                if (isShadow) R.drawable.backward_white else R.drawable.backward_black,
                Dimens.dp(24),
                Dimens.dp(24)
            )
        )

        textSize = 20f
        setTextColor(if (isShadow) Color.WHITE else Color.BLACK)

        this.text = text

        setOnClickListener { onClick() }

        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Centres the button vertically in the frame, 16 dp from its left edge.
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = Dimens.dp(16)
        }
    }
    return textView
}

fun ViewGroup.createFrame(init: BaseFrameLayout.() -> Unit): FrameLayout {
    val frame = ViewFactories.frameLayout()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, frame, frame.layoutParams)
    // The rounded background is applied before init runs, so init can still replace it.
    applyRoundedBackground(frame)
    frame.init()
    return frame

}

fun BaseLinearLayout.createTabText(color: Int = 0xFF9E00B7.toInt(), init: TextView.() -> Unit): TextView {
    val textView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, textView, textView.layoutParams)
    textView.setText(null)
    textView.styleTitle(color, 18f)
    return textView.apply(init).apply {
        // Width 0 with weight 1 makes the tabs share the row equally, so three tabs each get a
        // third; these params are applied after init.
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
    }
}

fun ViewGroup.createGradientButton(
    radius: Float = ScreenUtil.defaultRadius(),
    init: TextView.() -> Unit,
): TextView = createLabel {
    // Both state drawables use the same radius, converted with toPx; init runs afterwards, so it
    // can replace this background.
    background = DrawableUtils.stateList(
        DrawableUtils.layer(
            DrawableUtils.roundedRect(0x1ADC00FF, DrawableUtils.toPx(radius), null, null),
            DrawableUtils.roundedRect(0xFFDC00FF.toInt(), DrawableUtils.toPx(radius), null, null)
        ),
        DrawableUtils.roundedRect(0xFFECF0F7.toInt(), DrawableUtils.toPx(radius), null, null),
    )
    init()

}


/** Static spelling of [createGradientButton], for callers that pass the parent and get the button as a parameter. */
@JvmName("createGradientButtonIn")
fun createGradientButton(parent: ViewGroup, radius: Float, init: (TextView) -> Unit): TextView =
    parent.createGradientButton(radius, init)


/**
 * Shared defaults for both button builders: centred, single-line, 14 sp bold white text, applied
 * before init.
 */
fun ViewGroup.createLabel(init: TextView.() -> Unit): TextView {
    val textView = ViewFactories.textView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, textView, textView.layoutParams)
    return textView.apply {
        setText(null)
        gravity = Gravity.CENTER
        singleLine()
        textSize = 14f
        setTextColor(Color.WHITE)
        setTypefaceStyle(Typeface.BOLD)

    }.apply(init)


}

fun ViewGroup.createOutlinedButton(
    radius: Float = ScreenUtil.defaultRadius(),
    init: TextView.() -> Unit,
): TextView = createLabel {
    // Both layered shapes get a 1 dp border in defaultBorderColor with the same radius; the
    // pressed and normal look comes from the state list.
    background = DrawableUtils.stateList(
        DrawableUtils.layer(
            ShapeBuilder.configure(
                GradientDrawable(), defaultBorderColor(), radius, Dimens.dp(1), 0xFFF7F7F7.toInt(),
                0f, 0f, Paint.Join.MITER, Paint.Cap.BUTT
            ),
            ShapeBuilder.configure(
                GradientDrawable(), defaultBorderColor(), radius, Dimens.dp(1), Color.BLACK,
                0f, 0f, Paint.Join.MITER, Paint.Cap.BUTT
            )
        ),
        DrawableUtils.roundedRect(0xFFC7C7C7.toInt(), DrawableUtils.toPx(radius), null, null)
    )

    // The text colour follows the button's enabled and pressed states through StateColors.
    setTextColor(
        ColorStateFactory.create(StateColors::applyColorStates)
    )

    init()

}

fun BaseFrameLayout.createScrollView(
    fillViewport: Boolean = false,
    bottomMargin: Int = 0,
    init: BaseScrollView.() -> Unit,
): ScrollView {
    val scrollView = ViewFactories.scrollView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, scrollView, scrollView.layoutParams)
    return scrollView.apply {

        ViewUtils.setBackgroundColorIfNotNull(this, 0xFFF8F8F8.toInt())
        // fillViewport defaults to false, so short content keeps its own height instead of
        // stretching to the viewport.
        isFillViewport = fillViewport
        init()

        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            // The top margin equals the status bar height, so the scroll content starts below the
            // status bar; bottomMargin lets callers reserve space at the bottom.
            topMargin = ScreenUtil.statusBarHeight()
            this.bottomMargin = bottomMargin
        }
    }
}

fun BaseFrameLayout.createLogoView(): ImageView {
    val imageView = ViewFactories.imageView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, imageView, imageView.layoutParams)
    return imageView.apply {
        setImageDrawable(null)
        setImageResource(R.drawable.logo_small)
        // A fixed 34 by 36 dp logo with 20 dp margins on the top and the end side.
        layoutParams = FrameLayout.LayoutParams(Dimens.dp(34), Dimens.dp(36)).apply {
            topMargin = Dimens.dp(20)
            LayoutParamsUtil.setMarginEnd(this, Dimens.dp(20))
        }
    }
}

fun BaseLinearLayout.createSpacer(): View {
    val view = ViewFactories.view()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, view, view.layoutParams)
    return view.apply {
        // A 0 by 0 view with weight 1 takes all free space along the layout's orientation, pushing
        // later siblings to the far end.
        layoutParams = LinearLayout.LayoutParams(0, 0).apply {
            weight = 1f
        }
    }
}

fun ViewGroup.createSearchBar(
    editTextConfig: EditText.() -> Unit,
    clearButtonConfig: (ImageView.() -> Unit)? = null,
    containerConfig: (BaseFrameLayout.() -> Unit)? = null,
): FrameLayout {
    // The edit text fills the frame, and the clear button is added after it so it draws on top at
    // the end. Clipping is turned off so children may draw past the frame's bounds and padding.
    // containerConfig runs last.
    return this.createFrame {
        val edit = createEditText(editTextConfig)
        edit.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        edit.setupClearButtonWithCallbacks(
            createClearButton(clearButtonConfig)
        )
        clipChildren = false
        clipToPadding = false
        containerConfig?.tryApply(this)
    }
}

fun ViewGroup.createEditText(init: EditText.() -> Unit): EditText {
    val editText = ViewFactories.editText()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, editText, editText.layoutParams)
    return editText.apply {
        setText(null)
        styleInputField()
        // This 30 dp end padding matches the clear button's 30 dp width, so typed text stops
        // before reaching the button.
        ViewUtils.setPaddingEnd(this, Dimens.dp(30))
    }.apply(init)
}


fun BaseFrameLayout.createClearButton(init: (ImageView.() -> Unit)?): ImageView {
    val imageView = ViewFactories.imageView()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0))
    LayoutHelper.addView(this, imageView, imageView.layoutParams)
    return imageView.apply {

        setImageDrawable(null)
        // The 20 dp icon is centred inside a 30 dp box, leaving 5 dp on each side.
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageDrawable(DrawableUtils.drawable(context, R.drawable.clear, Dimens.dp(20), Dimens.dp(20)))
        init?.tryApply(this)
        // Places the button at the end and centres it vertically; these params are set after init,
        // so init cannot move it.
        layoutParams = FrameLayout.LayoutParams(Dimens.dp(30), Dimens.dp(30)).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
    }

}

/** Static spellings of the builders above, for callers that pass the parent first. */
@JvmName("createTextButtonIn")
fun createTextButton(parent: BaseFrameLayout, text: CharSequence, isShadow: Boolean, onClick: () -> Unit): TextView =
    parent.createTextButton(text, isShadow, onClick)

/**
 * An extension with the same receiver and parameters has the same JVM signature as this function,
 * so JvmName keeps the two declarations from clashing.
 */
@JvmName("createLogoViewIn")
fun createLogoView(parent: BaseFrameLayout): ImageView = parent.createLogoView()

@JvmName("createSpacerIn")
fun createSpacer(parent: BaseLinearLayout): View = parent.createSpacer()
