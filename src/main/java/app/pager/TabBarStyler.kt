package app.pager

import app.factories.EighteenthView
import com.xc.nsla.R
import layout.setIndicatorHeight

object TabBarStyler {

  fun styleTabBar(tabLayout: EighteenthView) {
    tabLayout.setBackgroundResource(R.drawable.bkg_nav)
    // Zero height hides the underline; only the nav background remains.
    tabLayout.setIndicatorHeight(0)
  }
}
