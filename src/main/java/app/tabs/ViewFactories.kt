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
 * Each lazy caches only the factory lambda, never the view: every invocation builds a fresh
 * instance bound to the Context passed in, so no Context outlives its caller here. The default
 * lazy mode is synchronized, so concurrent first reads still share one lambda.
 */
@Suppress("DEPRECATION")
object ViewFactories {
private val lazyFactoryC by lazy { { context: Context -> ActionMenuView(context) } }
private val lazyFactoryA by lazy { { context: Context -> AppWidgetHostView(context) } }
private val lazyFactoryB by lazy { { context: Context -> AbsoluteLayout(context) } }
private val lazyFactoryD by lazy { { context: Context -> PagerContainerLayout(context) } }
private val lazyFactoryE by lazy { { context: Context -> Gallery(context) } }
private val lazyFactoryF by lazy { { context: Context -> GridLayout(context) } }
private val lazyFactoryG by lazy { { context: Context -> GridView(context) } }
private val lazyFactoryH by lazy { { context: Context -> HorizontalScrollView(context) } }
private val lazyFactoryI by lazy { { context: Context -> ImageSwitcher(context) } }
private val lazyFactoryJ by lazy { { context: Context -> BaseLinearLayout(context) } }
private val lazyFactoryK by lazy { { context: Context -> RadioGroup(context) } }
private val lazyFactoryL by lazy { { context: Context -> ItemLayout(context) } }
private val lazyFactoryM by lazy { { context: Context -> BaseScrollView(context) } }
private val lazyFactoryN by lazy { { context: Context -> ContainerTableLayout(context) } }
private val lazyFactoryO by lazy { { context: Context -> ContainerTableRow(context) } }
private val lazyFactoryP by lazy { { context: Context -> TextSwitcher(context) } }
private val lazyFactoryQ by lazy { { context: Context -> Toolbar(context) } }
private val lazyFactoryR by lazy { { context: Context -> ViewAnimator(context) } }
private val lazyFactoryT by lazy { { context: Context -> ViewSwitcher(context) } }
private val lazyFactoryS by lazy { { context: Context -> ClippingViewFlipper(context) } }

fun getContextFactoryC(): (Context) -> PagerContainerLayout = lazyFactoryD
/**
 * The factory is typed as returning Any, so callers must cast the result to the concrete view
 * type.
 */
fun getContextFactoryJ(): (Context) -> Any = lazyFactoryJ
fun getContextFactoryL(): (Context) -> Any = lazyFactoryL
fun getContextFactoryM(): (Context) -> Any = lazyFactoryM
fun getContextFactoryN(): (Context) -> Any = lazyFactoryN
fun getContextFactoryO(): (Context) -> Any = lazyFactoryO
fun getContextFactoryS(): (Context) -> Any = lazyFactoryS

/**
 * Factories the screens build their views with. Each returns a new view bound to the Context it
 * is given; the same factories are also reachable as properties, as functions returning them, and
 * as functions building a view directly.
 */
@get:JvmName("contextFactoryCValue")
val contextFactoryC: (Context) -> PagerContainerLayout get() = lazyFactoryD

val frameLayoutFactory: (Context) -> PagerContainerLayout get() = lazyFactoryD
fun frameLayoutFactory(): (Context) -> PagerContainerLayout = lazyFactoryD
fun frameLayout(): (Context) -> PagerContainerLayout = lazyFactoryD
fun frameLayout(context: Context): PagerContainerLayout = lazyFactoryD.invoke(context)

val linearLayoutFactory: (Context) -> BaseLinearLayout get() = lazyFactoryJ
fun linearLayoutFactory(): (Context) -> BaseLinearLayout = lazyFactoryJ
fun linearLayout(): (Context) -> BaseLinearLayout = lazyFactoryJ
fun linearLayout(context: Context): BaseLinearLayout = lazyFactoryJ.invoke(context)

/** A linear layout with vertical orientation. */
fun verticalLayout(): (Context) -> BaseLinearLayout = ProgressFactories.progressColumnFactory
fun verticalLayoutFactory(): (Context) -> BaseLinearLayout = ProgressFactories.progressColumnFactory

fun relativeLayout(context: Context): ItemLayout = lazyFactoryL.invoke(context)

fun scrollView(): (Context) -> BaseScrollView = lazyFactoryM
fun scrollView(context: Context): BaseScrollView = lazyFactoryM.invoke(context)

val tableLayoutFactory: (Context) -> ContainerTableLayout get() = lazyFactoryN
fun tableLayout(): (Context) -> ContainerTableLayout = lazyFactoryN

val tableRowFactory: (Context) -> ContainerTableRow get() = lazyFactoryO
fun tableRow(): (Context) -> ContainerTableRow = lazyFactoryO

val viewFlipperFactory: (Context) -> ClippingViewFlipper get() = lazyFactoryS

val textViewFactory: (Context) -> TextView by lazy { { context: Context -> TextView(context) } }
fun textViewFactory(): (Context) -> TextView = textViewFactory
fun textViewFactory(context: Context): TextView = textViewFactory.invoke(context)
fun textView(): (Context) -> TextView = textViewFactory
fun textView(context: Context): TextView = textViewFactory.invoke(context)
val holderG0Factory: (Context) -> TextView get() = textViewFactory
fun holderG0Factory(): (Context) -> TextView = textViewFactory

val imageViewFactory: (Context) -> ImageView by lazy { { context: Context -> ImageView(context) } }
fun imageViewFactory(): (Context) -> ImageView = imageViewFactory
fun imageView(): (Context) -> ImageView = imageViewFactory
fun imageView(context: Context): ImageView = imageViewFactory.invoke(context)
val holderNFactory: (Context) -> ImageView get() = imageViewFactory
fun holderNFactory(): (Context) -> ImageView = imageViewFactory

val checkBoxFactory: (Context) -> CheckBox by lazy { { context: Context -> CheckBox(context) } }
fun checkBoxFactory(): (Context) -> CheckBox = checkBoxFactory
fun checkBox(context: Context): CheckBox = checkBoxFactory.invoke(context)

private val checkedTextViewFactory by lazy { { context: Context -> CheckedTextView(context) } }
fun checkedTextView(): (Context) -> CheckedTextView = checkedTextViewFactory

private val editTextFactory by lazy { { context: Context -> EditText(context) } }
fun editText(): (Context) -> EditText = editTextFactory

private val webViewFactory by lazy { { context: Context -> WebView(context) } }
fun webViewFactory(): (Context) -> WebView = webViewFactory

private val viewFactory by lazy { { context: Context -> View(context) } }
fun view(): (Context) -> View = viewFactory

/**
 * Each call returns a new ViewPager2; only the lambda itself is created lazily.
 */
val viewPagerFactory: (Context) -> ViewPager2 by lazy { { context: Context -> ViewPager2(context) } }
fun viewPagerFactory(): (Context) -> ViewPager2 = viewPagerFactory
}
