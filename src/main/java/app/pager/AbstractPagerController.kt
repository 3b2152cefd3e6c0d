/*
 * Base for controllers that host a tab pager whose pages come from a TabControllerAdapter. On the
 * first bind of a new view it starts the session and queues onPostAttach for the next pre-draw.
 * createLayout builds the pager. It tells each page factory its selection state on every page
 * change, and it jumps pages when message code 14 arrives.
 */
package app.pager

import android.os.Bundle
import android.os.whenStarted
import android.os.ToastHelper
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.viewpager2.widget.ViewPager2
import app.session.SessionManager2
import app.splash.BaseController
import app.tabs.PagerContainerLayout
import app.tabs.createTabPager
import app.ui2.ViewUtils
import app.util.Dimens
import com.bluelinelabs.conductor.Controller
import ui.tabs.TabControllerAdapter

abstract class AbstractPagerController : BaseController() {

  protected abstract val pagerAdapter: TabControllerAdapter

  init {
    // The view is kept when detached, so a later bind reuses it with isNewView false.
    retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
  }

  override fun onViewBound(view: View, savedViewState: Bundle?, isNewView: Boolean) {
    super.onViewBound(view, savedViewState, isNewView)
    // A reused view skips the session start and onPostAttach, so both run once per created view.
    if (!isNewView) return
    SessionManager2.instance.startSession()
    OneShotPreDrawListener.add(view) {
      onPostAttach()
    }
  }

  protected open fun onPostAttach() = Unit

  override fun createLayout(container: PagerContainerLayout) {
    container.createTabPager(
        adapter = pagerAdapter,
        configure = PagerConfigurator::configurePager,
        paddingBottomDp = Dimens.DpConverter.dp(72),
        tabStyler = TabBarStyler::styleTabBar
    ) { pager, tabLayout ->
      ViewUtils.setBottomMargin(pager, Dimens.DpConverter.dp(56))
      pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        // Every adapter entry is cast to BaseTabFactory, so each one must extend it.
        override fun onPageSelected(position: Int) {
          // Every page's factory is told whether it is now the selected one.
          for (index in 0..<pagerAdapter.itemCount) {
            val factory = pagerAdapter.getController(index) as BaseTabFactory
            factory.onSelectedChanged(index == position)
          }
        }
      })
      ToastHelper.defaultInstance.whenStarted(this@AbstractPagerController) { message ->
        when (message.what) {
          // Selects the page whose index is in arg1, without smooth scrolling, and returns true.
          // Other codes return false.
          14 -> {
            pager.setCurrentItem(message.arg1, false)
            true
          }
          else -> false
        }
      }
    }
  }
}
