/*
 * Lays out the profile tab: a table at the top with the account id and an optional ADSL row, and
 * below it a scroll view of icon rows that open other pages on the parent router. Subclasses
 * change the layout through three hooks, which createLayout calls in a fixed order. buildHeader
 * runs after the table is added; its result only picks the scroller's top margin. addExtraItems
 * inserts rows between the phone row and the devices row, and onLayoutFinished runs once
 * everything is placed. The companion's addRow extension builds every icon row except the phone
 * row.
 */
package app.account

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.arch.LiveDataUtils
import androidx.core.widget.TextViewCompat
import com.bluelinelabs.conductor.createPushEntry
import com.bluelinelabs.conductor.getParentRouter
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import com.xc.nsla.model.User
import app.ui.UserTypes
import app.ui.ViewHelpers
import app.ui.VpnUtils
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper as DslInternals
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.util.Dimens
import app.graphics.DrawableUtils
import app.pager.BaseTabFactory
import layout.setEndDrawable
import layout.setStartDrawable
import app.ui2.LayoutParamsUtil
import app.ui2.ViewUtils

abstract class ProfileBasePage : BaseTabFactory() {
    override val tabTitle: CharSequence = "个人中心"

    /**
     * Default returns null, which gives the scroller a 100dp top margin instead of 160dp.
     */
    protected open fun buildHeader(container: PagerContainerLayout): View? = null

    /**
     * Rows added here appear after the bound-phone row and before the login-devices row.
     */
    protected open fun addExtraItems(container: BaseLinearLayout) = Unit

    /**
     * Runs after every view and layout param in createLayout has been set.
     */
    protected open fun onLayoutFinished(container: PagerContainerLayout) = Unit

    override fun createLayout(container: PagerContainerLayout) {
        // Holds the account row and, when enabled, the ADSL row, each as a label column and a
        // value column.
        val table = ViewFactories.tableLayout().invoke(ViewUtils.wrapContext(DslInternals.contextOf(container), 0))
        DslInternals.addView(container, table, table.layoutParams)
        ViewHelpers.setChildSpacing(table, Dimens.dp(8))

        val accountRow = ViewFactories.tableRow().invoke(ViewUtils.wrapContext(DslInternals.contextOf(table), 0))
        DslInternals.addView(table, accountRow, accountRow.layoutParams)
        ViewHelpers.setChildSpacing(accountRow)

        val accountLabel = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(accountRow), 0))
        DslInternals.addView(accountRow, accountLabel, accountLabel.layoutParams)
        accountLabel.text = null
        accountLabel.textSize = 20f
        accountLabel.setTextColor(-1)
        accountLabel.text = "账  号"
        accountLabel.layoutParams = TableRow.LayoutParams(-2, -2)

        val accountIdText = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(accountRow), 0))
        DslInternals.addView(accountRow, accountIdText, accountIdText.layoutParams)
        accountIdText.text = null
        accountIdText.textSize = 20f
        accountIdText.setTextColor(-1)
        // The account id comes from UserTypes.currentMobile(), not a fixed string, so the row follows later
        // account changes.
        LiveDataUtils.observe(accountIdText, UserTypes.currentMobile(), this)
        accountIdText.layoutParams = TableRow.LayoutParams(-2, -2)
        // Each row spans the full table width (-1 is MATCH_PARENT, -2 is WRAP_CONTENT).
        accountRow.layoutParams = TableLayout.LayoutParams(-1, -2)

        // The ADSL row is built only when VpnUtils.falseFlag is true; otherwise the table has just
        // the account row.
        if (VpnUtils.falseFlag) {
            val adslRow = ViewFactories.tableRow().invoke(ViewUtils.wrapContext(DslInternals.contextOf(table), 0))
            DslInternals.addView(table, adslRow, adslRow.layoutParams)
            ViewHelpers.setChildSpacing(adslRow)

            val adslLabel = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(adslRow), 0))
            DslInternals.addView(adslRow, adslLabel, adslLabel.layoutParams)
            adslLabel.text = null
            adslLabel.textSize = 20f
            adslLabel.setTextColor(-1)
            adslLabel.text = "ADSL"
            adslLabel.layoutParams = TableRow.LayoutParams(-2, -2)

            val adslValue = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(adslRow), 0))
            DslInternals.addView(adslRow, adslValue, adslValue.layoutParams)
            adslValue.text = null
            adslValue.textSize = 20f
            adslValue.setTextColor(-1)
            val user: User? = AppConfigs.currentUser
            // Read once when the layout is built, not observed; with no current user the text is
            // set to null and shows empty.
            adslValue.text = user?.adsl
            // Auto-sizes between 16 and 20 in steps of 1; unit 2 is TypedValue.COMPLEX_UNIT_SP.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(adslValue, 16, 20, 1, 2)
            adslValue.layoutParams = TableRow.LayoutParams(-2, -2)
            adslRow.layoutParams = TableLayout.LayoutParams(-1, -2)
            // Column 1 (the values) stretches to fill the table width, but only when the ADSL row
            // exists.
            table.setColumnStretchable(1, true)
        }

        val tableParams = FrameLayout.LayoutParams(-1, -2)
        tableParams.topMargin = Dimens.dp(15)
        LayoutParamsUtil.setHorizontalMargin(tableParams, Dimens.dp(30))
        table.layoutParams = tableParams

        // Called after the table is added and before the scroller, so anything it adds to the
        // container is inserted between them.
        val headerView = buildHeader(container)

        val contentScroller = ViewFactories.scrollView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(container), 0))
        DslInternals.addView(container, contentScroller, contentScroller.layoutParams)
        // Lets the column grow to at least the scroller's height, so its background fills the
        // visible area even when the rows are short.
        contentScroller.isFillViewport = true

        val scrollContentColumn = ViewFactories.verticalLayout().invoke(ViewUtils.wrapContext(DslInternals.contextOf(contentScroller), 0))
        DslInternals.addView(contentScroller, scrollContentColumn, scrollContentColumn.layoutParams)
        ViewUtils.setBackgroundColorIfNotNull(scrollContentColumn, -460552)
        val horizontalPadding = Dimens.dp(15)
        // The padding is set in two passes: the first sets left and right to 15dp, and the second
        // reads those back while setting top and bottom to 20dp, giving 15/20/15/20 dp.
        scrollContentColumn.setPadding(horizontalPadding, scrollContentColumn.paddingTop, horizontalPadding, scrollContentColumn.paddingBottom)
        val verticalPadding = Dimens.dp(20)
        scrollContentColumn.setPadding(scrollContentColumn.paddingLeft, verticalPadding, scrollContentColumn.paddingRight, verticalPadding)

        ViewHelpers.addInfoRow(scrollContentColumn, R.drawable.user_mobile, "绑定手机", null) { item: PagerContainerLayout, _: TextView, value: TextView ->
            LiveDataUtils.observe(value, UserTypes.currentMobile(), this@ProfileBasePage) { text: CharSequence? -> text ?: "" }
            ViewHelpers.applyClickEffect(item)
            item.setOnClickListener {
                // The safe call means a tap does nothing when the page has no parent router.
                this@ProfileBasePage.getParentRouter()?.createPushEntry(PhoneVerifyFragment())
            }
        }

        addExtraItems(scrollContentColumn)
        scrollContentColumn.addRow(R.drawable.profile_devices, "登录设备") {
            ViewHelpers.applyClickEffect(this)
            setOnClickListener {
                this@ProfileBasePage.getParentRouter()?.createPushEntry(DeviceSelectController())
            }
        }

        // Groups the help, contact and settings rows; each tap pushes a new page instance.
        ViewHelpers.section(scrollContentColumn) { section: BaseLinearLayout ->
            section.addRow(R.drawable.profile_feedback, "帮助中心") {
                setOnClickListener {
                    this@ProfileBasePage.getParentRouter()?.createPushEntry(HelpCenterPage())
                }
            }
            section.addRow(R.drawable.profile_customer, "我的客服") {
                setOnClickListener {
                    this@ProfileBasePage.getParentRouter()?.createPushEntry(ContactPage())
                }
            }
            section.addRow(R.drawable.profile_setup, "设置") {
                setOnClickListener {
                    this@ProfileBasePage.getParentRouter()?.createPushEntry(SettingsController())
                }
            }
        }

        scrollContentColumn.layoutParams = FrameLayout.LayoutParams(-1, -2)

        val scrollerParams = FrameLayout.LayoutParams(-1, -1)
        // Example: no header gives 100dp, and a non-null header gives 160dp between the top of the
        // container and the scroller.
        val headerSpacing = Dimens.dp(if (headerView == null) 100 else 160)
        scrollerParams.topMargin = headerSpacing
        contentScroller.layoutParams = scrollerParams

        onLayoutFinished(container)
    }

    override fun getTabIcon(tabSelected: Boolean): Int =
        if (tabSelected) R.drawable.home_profile_on else R.drawable.home_profile_off

    protected companion object {
        /**
         * Returns the row so callers can adjust it further; clickBinder runs with the row as
         * receiver after the icons and text are set and before the layout params are assigned.
         */
        @JvmStatic
        protected fun BaseLinearLayout.addRow(
            iconResId: Int,
            label: CharSequence,
            clickBinder: TextView.() -> Unit,
        ): TextView {
            val row = ViewFactories.textView().invoke(ViewUtils.wrapContext(DslInternals.contextOf(this), 0))
            DslInternals.addView(this, row, row.layoutParams)
            row.text = null
            // Every row is at least 48dp tall, whatever its text size.
            row.minimumHeight = Dimens.dp(48)
            // Centred vertically, so the text lines up with the drawables.
            row.gravity = Gravity.CENTER_VERTICAL
            row.compoundDrawablePadding = Dimens.dp(8)
            row.setStartDrawable(DrawableUtils.loadScaled(row.context, iconResId, Dimens.dp(24), Dimens.dp(24)))
            // The trailing "more" icon is 16dp square, smaller than the 24dp leading icon.
            row.setEndDrawable(DrawableUtils.loadScaled(row.context, R.drawable.more, Dimens.dp(16), Dimens.dp(16)))
            row.textSize = 16f
            row.setTextColor(Color.BLACK)
            row.text = label
            row.clickBinder()
            row.layoutParams = LinearLayout.LayoutParams(-1, -2)
            return row
        }
    }
}
