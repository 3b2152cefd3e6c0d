package ui.tabs

import android.content.Context
import android.view.View
import app.splash.BaseController
import com.google.android.material.tabs.TabLayout

/**
 * A home-pager page that also draws its own tab: tabTitle and the icon for the selected or
 * unselected state.
 */
abstract class TabFactory : BaseController(), TabItem {

    protected abstract val tabTitle: CharSequence

    protected abstract fun getTabIcon(selected: Boolean): Int

    protected abstract fun createTabView(context: Context, tab: TabLayout.Tab?): View

    protected abstract fun styleTab(tab: TabLayout.Tab, view: View)

    override fun getTitle(): CharSequence = tabTitle

    override fun createView(ctx: Context, tab: TabLayout.Tab): View = createTabView(ctx, tab)

    override fun bind(tab: TabLayout.Tab, view: View) = styleTab(tab, view)
}
