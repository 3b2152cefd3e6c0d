package pager

import android.content.Context
import androidx.viewpager.widget.ViewPager

/** Factory of the view-based pager (androidx ViewPager) that the speed-up tab pages its views in. */
object PagerViewFactories {
    private val viewPagerFactory: (Context) -> ViewPager = { context -> ViewPager(context) }

    fun viewPagerFactory(): (Context) -> ViewPager = viewPagerFactory
}
