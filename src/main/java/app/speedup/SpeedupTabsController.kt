/*
 * Hosts two fixed pages, SpeedupView and NewsView, in a ViewPager. A TabLayout linked with
 * setupWithViewPager provides the tabs, and a logo and a share icon sit over the container. The
 * pages are created on each createLayout and kept in pageViews. The adapter only adds and removes
 * those same instances, so page state stays in the views. The remaining public methods delegate to
 * SpeedupActivity helpers or to ensureNotificationPermission.
 */
package app.speedup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.factories.ComponentFactories
import app.factories.AppTabLayout
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.createLogoView
import app.ui2.LayoutParamsUtil
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.xc.nsla.R
import pager.PagerViewFactories
import app.util.Dimens
import java.lang.ref.WeakReference

class SpeedupTabsController : SpeedupActivity() {
    
    /**
     * Assigned at the start of createLayout, before the adapter that reads it is installed.
     * Indexes match tabTitles.
     */
    private lateinit var pageViews: ArrayList<View>
    /**
     * The order must match pageViews, because getPageTitle uses the same position to index both
     * lists.
     */
    private val tabTitles = arrayListOf("加速", "资讯")

    override val tabTitle: CharSequence = "加速服务"

    override fun createLayout(container: PagerContainerLayout) {
        // SpeedupView gets only a weak reference to this controller.
        pageViews = arrayListOf( SpeedupView(WeakReference(this), container.context), NewsView( container.context ) )

        createLogoView(container)
        @Suppress("UNCHECKED_CAST")
        val pagerView = PagerViewFactories.viewPagerFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, pagerView, pagerView.getLayoutParams())
        (pagerView as ViewPager).setAdapter(object : PagerAdapter() {
            // The view is removed from the pager but stays in pageViews, so instantiateItem can
            // add the same instance back later.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(pageViews[position])
            }

            override fun getCount(): Int {
                return pageViews.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = pageViews[position]
                container.addView(view)
                return view
            }

            // Works because instantiateItem returns the page view itself as the key.
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        })
        val pager = pagerView as ViewPager
        // The 56dp top margin equals the tab strip's 20dp top margin plus its 36dp height, so the
        // pages start just below the tabs.
        pager.setLayoutParams(FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { this.topMargin = Dimens.DpConverter.toPx(56) })
        @Suppress("UNCHECKED_CAST")
        val tabView = ComponentFactories.tabLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, tabView, tabView.getLayoutParams())
        val tabLayout: TabLayout = tabView as AppTabLayout
        // setupWithViewPager builds the tabs from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(pager)
        // The unselected colour is the raw int shown, and the selected colour is white.
        tabLayout.setTabTextColors(1728053247, Color.WHITE)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setTabIndicatorFullWidth(false)
        (tabView as TabLayout).setLayoutParams(FrameLayout.LayoutParams(WRAP_CONTENT, Dimens.DpConverter.toPx(36)).apply {
            this.topMargin = Dimens.DpConverter.toPx(20)
            this.gravity = Gravity.CENTER_HORIZONTAL
        })
        @Suppress("UNCHECKED_CAST")
        val shareView = ViewFactories.imageViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, shareView, shareView.getLayoutParams())
        val shareImage = shareView as ImageView
        shareImage.setImageDrawable(null)
        shareImage.setImageResource(R.drawable.share)
        shareImage.setOnClickListener { v -> onShareClick(shareImage, v) }
        // The share icon is 24dp square, placed at the top end with 20dp margins.
        shareImage.setLayoutParams(FrameLayout.LayoutParams(Dimens.DpConverter.toPx(24), Dimens.DpConverter.toPx(24)).apply {
            this.topMargin = Dimens.DpConverter.toPx(20)
            LayoutParamsUtil.setMarginEnd(this, Dimens.DpConverter.toPx(20))
            // Top-end, with 20dp margins.
            this.gravity = Gravity.END
        })
    }

    /**
     * Opens a share chooser with a fixed promotional text.
     */
    private fun onShareClick(image: ImageView, v: View?) {
        SpeedupActivity.openChooser(image.context,
            "网速优化，直追电信级！\n用这个APP我家的WIFI确实快了很多，你也试试吧！可以免费试用；\n点击下载：\nhttps://download.example/#/pages/download/download")
    }

    /**
     * Delegates to SpeedupActivity.stopAcceleration.
     */
    fun stopBoost() {
        SpeedupActivity.stopAcceleration()
    }

    /**
     * The only refresh step is the notification permission check for the given context.
     */
    fun refresh(context: Context) {
        ensureNotificationPermission(context)
    }

    /**
     * Delegates to SpeedupActivity.buildMessageView and returns the TextView it creates under
     * parent.
     */
    fun createTitle(parent: BaseLinearLayout, text: String): TextView {
        return SpeedupActivity.buildMessageView(parent, text)
    }

    private companion object
}
