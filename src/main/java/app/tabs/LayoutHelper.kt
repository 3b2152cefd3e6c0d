package app.tabs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/**
 * Glue for views built in code: the context a new child is created with, and adding the child to
 * its parent with the layout params it already carries (or the parent's defaults when it has none).
 */
object LayoutHelper {
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        else -> throw IllegalArgumentException("$manager is not a view group")
    }

    fun contextOf(manager: ViewManager): Context = getContext(manager)

    fun context(manager: ViewManager): Context = getContext(manager)

    fun addView(manager: ViewManager, view: View, params: ViewGroup.LayoutParams?) {
        if (params == null && manager is ViewGroup) {
            manager.addView(view)
        } else {
            manager.addView(view, params)
        }
    }

    fun addChild(manager: ViewManager, view: View, params: ViewGroup.LayoutParams?) = addView(manager, view, params)

    fun addViewWithSetup(manager: ViewManager, view: View, params: ViewGroup.LayoutParams?) = addView(manager, view, params)

    /**
     * Builds a view of the given class through its (Context) constructor.
     */
    fun <T : View> createView(context: Context, viewClass: Class<T>): T =
        viewClass.getConstructor(Context::class.java).newInstance(context)
}

fun contextOf(manager: ViewManager): Context = LayoutHelper.getContext(manager)

fun addChild(manager: ViewManager, view: View, params: ViewGroup.LayoutParams?) = LayoutHelper.addView(manager, view, params)
