/*
 * Gathers view constructors into one singleton as Context-to-view lambdas, so callers can either
 * pass a factory around or build a view at once. Each lambda sits behind a lazy delegate. It is
 * created on first read, and after that the property, the no-argument function and the
 * Context-taking function all hand out that same function object. Only invoking a factory
 * allocates a view, and each invocation allocates a new one bound to the given Context. Nothing
 * else is held in the object, so its members may be called in any order.
 */
package app.tabs

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ActionMenuView
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.Gallery
import android.widget.GridLayout
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toolbar
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import androidx.viewpager2.widget.ViewPager2

/**
 * Silences warnings for the deprecated widget classes referenced below, such as AbsoluteLayout and
 * Gallery.
 */
@Suppress("DEPRECATION")
object ViewFactories {
/**
 * Each private val holds a lambda rather than a view. Kotlin's lazy delegate, synchronized by
 * default, creates the lambda once on first access. The lambda is therefore allocated a single
 * time, while views are allocated on every call.
 */
private val newActionMenuView by lazy { { context: Context -> ActionMenuView(context) } }
private val newAppWidgetHostView by lazy { { context: Context -> AppWidgetHostView(context) } }
private val newAbsoluteLayout by lazy { { context: Context -> AbsoluteLayout(context) } }
private val newPagerContainerLayout by lazy { { context: Context -> PagerContainerLayout(context) } }
private val newGallery by lazy { { context: Context -> Gallery(context) } }
private val newGridLayout by lazy { { context: Context -> GridLayout(context) } }
private val newGridView by lazy { { context: Context -> GridView(context) } }
private val newHorizontalScrollView by lazy { { context: Context -> HorizontalScrollView(context) } }
private val newImageSwitcher by lazy { { context: Context -> ImageSwitcher(context) } }
private val newBaseLinearLayout by lazy { { context: Context -> BaseLinearLayout(context) } }
private val newRadioGroup by lazy { { context: Context -> RadioGroup(context) } }
private val newItemLayout by lazy { { context: Context -> ItemLayout(context) } }
private val newBaseScrollView by lazy { { context: Context -> BaseScrollView(context) } }
private val newContainerTableLayout by lazy { { context: Context -> ContainerTableLayout(context) } }
private val newContainerTableRow by lazy { { context: Context -> ContainerTableRow(context) } }
private val newTextSwitcher by lazy { { context: Context -> TextSwitcher(context) } }
private val newToolbar by lazy { { context: Context -> Toolbar(context) } }
private val newViewAnimator by lazy { { context: Context -> ViewAnimator(context) } }
private val newViewSwitcher by lazy { { context: Context -> ViewSwitcher(context) } }
private val newClippingViewFlipper by lazy { { context: Context -> ClippingViewFlipper(context) } }

/**
 * Factories the screens build their views with. Each returns a new view bound to the Context it
 * is given; the same factories are also reachable as properties, as functions returning them, and
 * as functions building a view directly.
 */
val frameLayoutFactory: (Context) -> PagerContainerLayout get() = newPagerContainerLayout
/**
 * Returns the same object as the property above, so frameLayoutFactory() === frameLayout() holds
 * once the lambda exists.
 */
fun frameLayoutFactory(): (Context) -> PagerContainerLayout = newPagerContainerLayout
fun frameLayout(): (Context) -> PagerContainerLayout = newPagerContainerLayout
/**
 * Two calls with the same Context give two distinct PagerContainerLayout instances, because
 * nothing is cached per Context.
 */
fun frameLayout(context: Context): PagerContainerLayout = newPagerContainerLayout.invoke(context)

val linearLayoutFactory: (Context) -> BaseLinearLayout get() = newBaseLinearLayout
fun linearLayoutFactory(): (Context) -> BaseLinearLayout = newBaseLinearLayout
fun linearLayout(): (Context) -> BaseLinearLayout = newBaseLinearLayout
fun linearLayout(context: Context): BaseLinearLayout = newBaseLinearLayout.invoke(context)

/** A linear layout with vertical orientation. */
fun verticalLayout(): (Context) -> BaseLinearLayout = ProgressFactories.progressColumnFactory
fun verticalLayoutFactory(): (Context) -> BaseLinearLayout = ProgressFactories.progressColumnFactory

/**
 * Builds an ItemLayout through the shared lazy lambda; only this Context-taking form exists for
 * this name.
 */
fun relativeLayout(context: Context): ItemLayout = newItemLayout.invoke(context)

fun scrollView(): (Context) -> BaseScrollView = newBaseScrollView
fun scrollView(context: Context): BaseScrollView = newBaseScrollView.invoke(context)

val tableLayoutFactory: (Context) -> ContainerTableLayout get() = newContainerTableLayout
fun tableLayout(): (Context) -> ContainerTableLayout = newContainerTableLayout

val tableRowFactory: (Context) -> ContainerTableRow get() = newContainerTableRow
fun tableRow(): (Context) -> ContainerTableRow = newContainerTableRow

/**
 * Reachable only as a property; no function form returns this factory.
 */
val viewFlipperFactory: (Context) -> ClippingViewFlipper get() = newClippingViewFlipper

/**
 * The public lazy property and the functions of the same name coexist, and inside those functions
 * the bare name refers to this property.
 */
val textViewFactory: (Context) -> TextView by lazy { { context: Context -> TextView(context) } }
fun textViewFactory(): (Context) -> TextView = textViewFactory
/**
 * A call like textViewFactory(ctx) resolves to this function rather than to invoke on the
 * property; both paths reach the same lambda and return a new TextView.
 */
fun textViewFactory(context: Context): TextView = textViewFactory.invoke(context)
fun textView(): (Context) -> TextView = textViewFactory
fun textView(context: Context): TextView = textViewFactory.invoke(context)

val imageViewFactory: (Context) -> ImageView by lazy { { context: Context -> ImageView(context) } }
fun imageViewFactory(): (Context) -> ImageView = imageViewFactory
fun imageView(): (Context) -> ImageView = imageViewFactory
fun imageView(context: Context): ImageView = imageViewFactory.invoke(context)

val checkBoxFactory: (Context) -> CheckBox by lazy { { context: Context -> CheckBox(context) } }
fun checkBoxFactory(): (Context) -> CheckBox = checkBoxFactory
fun checkBox(context: Context): CheckBox = checkBoxFactory.invoke(context)

/**
 * These factories stay private, so each is reachable only through its single accessor function.
 */
private val checkedTextViewFactory by lazy { { context: Context -> CheckedTextView(context) } }
fun checkedTextView(): (Context) -> CheckedTextView = checkedTextViewFactory

private val editTextFactory by lazy { { context: Context -> EditText(context) } }
fun editText(): (Context) -> EditText = editTextFactory

private val webViewFactory by lazy { { context: Context -> WebView(context) } }
fun webViewFactory(): (Context) -> WebView = webViewFactory

private val viewFactory by lazy { { context: Context -> View(context) } }
fun view(): (Context) -> View = viewFactory

/**
 * ViewPager2 comes from AndroidX; each invoke builds a new pager, and no adapter or orientation is
 * set here.
 */
val viewPagerFactory: (Context) -> ViewPager2 by lazy { { context: Context -> ViewPager2(context) } }
fun viewPagerFactory(): (Context) -> ViewPager2 = viewPagerFactory
}
