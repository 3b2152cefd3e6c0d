/*
 * Gives the tab bar its background drawable and sets the indicator height to zero.
 */
package app.pager

import app.factories.AppTabLayout
import com.xc.nsla.R
import layout.TabLayoutUtils

object TabBarStyler {

  fun styleTabBar(tabLayout: AppTabLayout) {
    tabLayout.setBackgroundResource(R.drawable.bkg_nav)
    TabLayoutUtils.setIndicatorHeight(tabLayout, 0)
  }
}
