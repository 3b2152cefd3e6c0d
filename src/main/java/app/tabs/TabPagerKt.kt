/*
 * Builds a tab pager: a container holding a ViewPager2 above a TabLayout pinned to the bottom,
 * linked through TabLayoutMediator. createTabPager calls createTabPagerLayout, sets the adapter
 * and attaches the mediator with a strategy that creates or reuses each tab's custom view. It then
 * registers a selection listener so tab views are redrawn when the selection changes.
 * updateTabView is the shared step that syncs a view's selected state and hands the view to the
 * binder.
 */
package app.tabs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import app.tabs.LayoutHelper as ViewManagerHelper
import app.tabs.ViewFactories.viewPagerFactory
import app.tabs.ViewFactories.frameLayoutFactory as pagerContainerFactory
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.factories.AppTabLayout
import app.factories.ComponentFactories
import app.ui2.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import layout.TabLayoutUtils
import ui.tabs.TabControllerAdapter


/**
 * Builds a view only for existing tabs whose tab.customView is null, then adds a redraw listener when
 * tabBinder is given. A null factory skips the loop.
 */
fun bindTabs(
    tabLayout: TabLayout,
    tabViewFactory: ((Context, TabLayout.Tab, Int) -> View)?,
    tabBinder: ((TabLayout.Tab, View, Int) -> Unit)?
) {
    if (tabViewFactory != null) {
        for (index in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(index)
            if (tab != null) {
                // Padding is cleared before and after setCustomView, so a tab ends up unpadded
                // whether or not a new view is created.
                TabLayoutUtils.setTabPadding(tab, 0)
                val tabView = tab.customView ?: run {
                    val view = tabViewFactory(tabLayout.context, tab, index)
                    TabLayoutUtils.setTabPadding(tab, 0)
                    tab.setCustomView(view)
                    view
                }
                updateTabView(tab, tabView, index, tabBinder)
            }
        }
    }

    if (tabBinder != null) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Last tab reported as unselected; it is redrawn on the next selection or reselection.
            private var unselectedTab: TabLayout.Tab? = null

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.let { view -> updateTabView(tab, view, tab.position, tabBinder) }
                // The stored tab is redrawn only if it differs from the newly selected one. When
                // selection returns to the stored tab, it stays stored until a later selection or
                // reselection.
                unselectedTab?.takeIf { it != tab }?.let { oldTab ->
                    oldTab.customView?.let { view -> updateTabView(oldTab, view, oldTab.position, tabBinder) }
                    unselectedTab = null
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                unselectedTab = tab
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.let { view -> updateTabView(tab, view, tab.position, tabBinder) }
                // Unlike onTabSelected(), this redraws the stored tab even when it is the same tab.
                unselectedTab?.let { oldTab ->
                    oldTab.customView?.let { view -> updateTabView(oldTab, view, oldTab.position, tabBinder) }
                    unselectedTab = null
                }
            }
        })
    }
}

fun attachPager(
    tabLayout: TabLayout,
    pager: ViewPager2,
    attachAutomatically: Boolean = false,
    smoothScroll: Boolean = true,
    tabBinder: TabLayoutMediator.TabConfigurationStrategy? = null
) {
    // With no adapter there is nothing to mediate, so no mediator or listener is set up; the
    // adapter must be set before this call.
    val adapter = pager.adapter ?: return
    val mediator = TabLayoutMediator(
        tabLayout,
        pager,
        attachAutomatically,
        smoothScroll,
        tabBinder ?: TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            bindTabFromAdapter(adapter, tabLayout, tab, position)
        }
    )
    // attach() runs on the first window attach only: rebuilding the tabs each time the page comes back
    // kept the pager's pages from being made active again.
    tabLayout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            // The isAttached check keeps a later reattach, or the direct call below, from
            // attaching a second time.
            if (!mediator.isAttached) mediator.attach()
        }

        override fun onViewDetachedFromWindow(view: View) {
        }
    })
    // A listener added to an already attached view gets no callback for that attachment, so attach() is
    // called here directly.
    if (ViewCompat.isAttachedToWindow(tabLayout)) {
        mediator.attach()
    }
}

private fun bindTabFromAdapter(
    adapter: RecyclerView.Adapter<*>,
    tabLayout: TabLayout,
    tab: TabLayout.Tab,
    position: Int
) {
    // Other adapter types leave the tab untouched: it gets no view, no title and no binding.
    val tabAdapter = adapter as? TabControllerAdapter ?: return
    val tabView = tab.customView ?: tabAdapter.createTabView(tabLayout.context, tab, position).also { view ->
        TabLayoutUtils.setTabPadding(tab, 0)
        tab.setCustomView(view)
    }
    tab.setText(tabAdapter.getPageTitle(position))
    updateTabView(tab, tabView, position, tabAdapter::bindTab)
}

fun updateTabView(
    tab: TabLayout.Tab,
    tabView: View,
    position: Int,
    tabBinder: ((TabLayout.Tab, View, Int) -> Unit)?
) {
    // Copying the selected flag and refreshing drawable state lets selector drawables in the
    // custom view follow the tab before the binder runs.
    tabView.isSelected = tab.isSelected
    tabView.refreshDrawableState()
    tabBinder?.invoke(tab, tabView, position)
}

fun ViewManager.createTabPager(
    adapter: TabControllerAdapter,
    configure: (ViewPager2) -> Unit,
    paddingBottomDp: Int,
    tabStyler: (AppTabLayout) -> Unit,
    onBuilt: (ViewPager2, TabLayout) -> Unit
): FrameLayout {
    return createTabPagerLayout(configure, paddingBottomDp, tabStyler) { container, pager, tabLayout ->
        pager.adapter = adapter
        // Read after configure has run, so a pager with swiping disabled jumps between pages on tab
        // clicks.
        attachPager(
            tabLayout,
            pager,
            smoothScroll = pager.isUserInputEnabled,
            tabBinder = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                val tabView = tab.customView ?: adapter.createTabView(container.context, tab, position).also { view ->
                    TabLayoutUtils.setTabPadding(tab, 0)
                    tab.setCustomView(view)
                }
                tab.setText(adapter.getPageTitle(position))
                updateTabView(tab, tabView, position, adapter::bindTab)
            }
        )
        // With a null factory, only the selection listener is added; the tab views themselves come
        // from the mediator's strategy above.
        bindTabs(tabLayout, null, adapter::bindTab)
        onBuilt(pager, tabLayout)
    }
}

fun ViewManager.createTabPagerLayout(
    init: (ViewPager2) -> Unit,
    tabHeight: Int,
    tabStyle: (AppTabLayout) -> Unit,
    onBuilt: (PagerContainerLayout, ViewPager2, TabLayout) -> Unit
): FrameLayout {
    // Each child is created with a context wrapped from its parent's ViewManager context and added
    // with the params its factory gave it. The pager and tab params are replaced afterwards.
    val container = pagerContainerFactory(ViewUtils.wrapContext(ViewManagerHelper.getContext(this), 0))
    ViewManagerHelper.addView(this, container, container.layoutParams)

    val pager = viewPagerFactory(ViewUtils.wrapContext(ViewManagerHelper.getContext(container), 0))
    ViewManagerHelper.addView(container, pager, pager.layoutParams)
    pager.id = View.generateViewId()
    // init runs before the layout params below are set, so any params it assigns are overwritten.
    init(pager)
    // The pager leaves room at the bottom for the tab bar.
    pager.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
        // tabHeight serves as both the tab bar height and the pager's bottom margin, so the pager
        // ends where the tabs begin; createTabPager passes paddingBottomDp here.
        bottomMargin = tabHeight
    }

    val tabLayout = ComponentFactories.tabLayoutFactory(ViewUtils.wrapContext(ViewManagerHelper.getContext(container), 0))
    ViewManagerHelper.addView(container, tabLayout, tabLayout.layoutParams)
    TabLayoutUtils.configureTabs(tabLayout)
    tabStyle(tabLayout)
    tabLayout.layoutParams = FrameLayout.LayoutParams(-1, tabHeight).apply {
        gravity = Gravity.BOTTOM
    }

    // onBuilt sees all three views after sizing and styling, and this is where createTabPager sets
    // the adapter and attaches the mediator.
    onBuilt(container, pager, tabLayout)
    return container
}
