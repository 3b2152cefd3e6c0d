package ui.tabs

import android.content.Context
import android.view.View
import com.google.android.material.tabs.TabLayout

/**
 * A page of the home pager as its tab shows it.
 */
interface TabItem {
    fun getTitle(): CharSequence

    fun createView(ctx: Context, tab: TabLayout.Tab): View

    /**
     * Redraws the tab's view, e.g. after the selection changed.
     */
    fun bind(tab: TabLayout.Tab, view: View)
}
