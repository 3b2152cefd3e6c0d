/*
 * Base for the controllers that back single tabs. handleMessage sends message codes 3, 4 and 5 to
 * open hooks that return false unless a subclass overrides them. createTabView builds a
 * TabItemView that shows tabTitle. styleTab then gives that view an icon chosen by the tab's
 * current selection state.
 */
package app.pager

import android.content.Context
import android.os.Message
import android.view.View
import app.util.Dimens
import app.graphics.DrawableUtils
import app.ui2.ViewUtils
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import layout.setTopDrawable
import ui.tabs.TabFactory

abstract class BaseTabFactory protected constructor() : TabFactory() {

  init {
    retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
  }

  /**
   * Any code other than 3, 4 or 5 returns false without calling a hook.
   */
  override fun handleMessage(message: Message): Boolean {
    return when (message.what) {
      3 -> onMessage(message.arg1, message.arg2, message.obj)
      4 -> onMessageType4(message.arg1, message.arg2, message.obj)
      5 -> onMessageType5(message.arg1, message.arg2, message.obj)
      else -> false
    }
  }

  protected open fun onMessage(arg1: Int, arg2: Int, obj: Any?): Boolean = false

  protected open fun onMessageType4(arg1: Int, arg2: Int, obj: Any?): Boolean = false

  protected open fun onMessageType5(arg1: Int, arg2: Int, obj: Any?): Boolean = false

  override fun createTabView(context: Context, tab: TabLayout.Tab?): TabItemView {
    val themedContext = ViewUtils.wrapWithTheme(context, 0)
    val tabItemView = TabItemView(themedContext)
    tabItemView.tabView.text = tabTitle
    return tabItemView
  }

  override fun styleTab(tab: TabLayout.Tab, view: View) {
    // The view must be the TabItemView made by createTabView, or the cast throws.
    applyTabStyle(tab, view as TabItemView, getTabIcon(tab.isSelected))
  }

  /**
   * AbstractPagerController calls this for every page on each page selection, with true only for
   * the selected index.
   */
  open fun onSelectedChanged(selected: Boolean) {}

  companion object {
    @JvmStatic
    protected fun applyTabStyle(tab: TabLayout.Tab, tabItemView: TabItemView, tabIcon: Int) {
      val textView = tabItemView.tabView
      val context = textView.context
      // The icon is scaled to 24×24 dp whatever its intrinsic size, then set above the text.
      val scaledDrawable = DrawableUtils.getScaledDrawable(context, tabIcon, Dimens.DpConverter.dp(24), Dimens.DpConverter.dp(24))
      textView.setTopDrawable(scaledDrawable)
    }
  }
}
