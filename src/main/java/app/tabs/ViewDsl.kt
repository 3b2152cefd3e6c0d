package app.tabs

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.wrapContext

/**
 * Builders for nested layouts: each creates its view with the parent's context, adds it to the
 * parent, then runs init on it.
 */
private inline fun <T : View> ViewManager.build(factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(LayoutHelper.getContext(this).wrapContext(0))
    LayoutHelper.addView(this, view, view.layoutParams)
    view.init()
    return view
}

fun ViewManager.frameLayout(init: PagerContainerLayout.() -> Unit): PagerContainerLayout =
    build(ViewFactories.frameLayoutFactory, init)

/** A linear layout with vertical orientation. */
fun ViewManager.vertical(init: BaseLinearLayout.() -> Unit): BaseLinearLayout =
    build(ViewFactories.linearLayoutFactory) {
        orientation = LinearLayout.VERTICAL
        init()
    }

fun ViewManager.textView(init: TextView.() -> Unit): TextView = build(ViewFactories.textViewFactory, init)

fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = build(ViewFactories.imageViewFactory, init)

/** Any view class with a (Context) constructor. */
inline fun <reified T : View> ViewManager.customView(init: T.() -> Unit): T {
    val view = LayoutHelper.createView(LayoutHelper.getContext(this).wrapContext(0), T::class.java)
    LayoutHelper.addView(this, view, view.layoutParams)
    view.init()
    return view
}
