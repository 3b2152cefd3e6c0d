/*
 * Helpers around SmartRefreshLayout: starting an auto-refresh once a Controller's view is laid
 * out, toggling a nested child, and building a refresh layout with a frame container inside.
 * createRefreshView builds the layout and adds it to this, adds the container inside it, lets
 * callers prepare and bind both, then applies the container's params.
 */
package app.ui

import android.view.ViewGroup
import app.support.tryApply
import com.bluelinelabs.conductor.Controller
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.refresh.CustomRefreshLayout
import app.refresh.defaultLayoutFactory
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.ui2.addGlobalLayoutListener
import app.ui2.findActualViewOrNull
import app.ui2.setChildEnabled
import app.ui2.wrapWithTheme

/**
 * No-op when the controller has no ViewGroup view or no SmartRefreshLayout is found. Before
 * layout, autoRefresh() waits for a global layout.
 */
fun Controller.autoRefreshWhenLaidOut() {
    (view as? ViewGroup)?.findActualViewOrNull(SmartRefreshLayout::class.java, null)?.let { refreshLayout ->
        if (refreshLayout.isLaidOut) {
            refreshLayout.autoRefresh()
        } else {
            // Reuses the one RefreshStarter lambda, which calls autoRefresh() on the layout passed
            // to it.
            refreshLayout.addGlobalLayoutListener(action = RefreshStarter.instance)
        }
    }
}

fun SmartRefreshLayout.setFirstChildEnabled(enabled: Boolean): Unit? {
    // Returns null when there are no children or the first child is not a ViewGroup; otherwise
    // sets the enabled state of that child's child at index 0.
    return ((if (childCount > 0) getChildAt(0) else null) as? ViewGroup)?.setChildEnabled(0, enabled)
}

fun ViewGroup.createRefreshView(
    pagerPreparer: ((PagerContainerLayout) -> Unit)? = null,
    binder: (PagerContainerLayout, CustomRefreshLayout) -> Unit
): CustomRefreshLayout {
    val refreshLayout = defaultLayoutFactory(
        LayoutHelper.getContext(this).wrapWithTheme(0)
    )
    LayoutHelper.addView(this, refreshLayout, refreshLayout.layoutParams)

    val pagerContainer = ViewFactories.frameLayout(
        LayoutHelper.getContext(refreshLayout).wrapWithTheme(0)
    )
    LayoutHelper.addView(refreshLayout, pagerContainer, pagerContainer.layoutParams)

    // pagerPreparer is optional and runs before binder, which always runs.
    pagerPreparer?.tryApply(pagerContainer)
    binder(pagerContainer, refreshLayout)

    // Params are applied after both callbacks, inside a with(refreshLayout) scope.
    with(refreshLayout) { pagerContainer.applyParams(-1, -1) }
    return refreshLayout
}

private object RefreshStarter {
    val instance: (SmartRefreshLayout) -> Unit = { it.autoRefresh() }
}
