/*
 * Turns off swiping and overscroll, and keeps two pages alive on each side.
 */
package app.pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2

object PagerConfigurator {

  fun configurePager(pager: ViewPager2) {
    pager.isUserInputEnabled = false
    pager.offscreenPageLimit = 2
    pager.overScrollMode = View.OVER_SCROLL_NEVER
  }
}
