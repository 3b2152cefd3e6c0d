/*
 * Builds a bottom sheet that walks the user through settings meant to keep the acceleration
 * service running. It holds an auto-start row, a battery-optimization row, a guide button and a
 * reminder opt-out checkbox. Row taps go through RowFactory to checkAutoStart or
 * openBatterySettings. The battery settings screen is started with request code 14, and
 * onActivityResult hides batteryRow when that request returns RESULT_OK. The checkbox reads and
 * writes AppConfigs.isSkipDaily, and onViewBound seeds autoStartState before the base class binds
 * the view.
 */
package app.speedup

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.BatteryOptimizations
import android.os.SettingsIntents
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.account.HelpCenterPage
import app.session.AppLog
import app.splash.BaseController
import app.tabs.BaseLinearLayout
import app.tabs.ViewFactories as CustomViewFactories
import app.tabs.ViewFactories as LayoutFactories
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.VpnUtils
import app.ui.ViewHelpers
import app.ui.createGradientButton
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.bluelinelabs.conductor.pushController
import com.bluelinelabs.conductor.startActivityForResult
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import layout.setEndDrawable
import layout.setEndDrawableClickListener
import app.util.Dimens
import app.graphics.DrawableUtils
import store.FlagStore

class BackgroundRunController : BaseController() {

    /**
     * Flag store that onViewBound sets to true when it is empty. It must be assigned before the
     * view is bound, because reading an unassigned lateinit property throws.
     */
    lateinit var autoStartState: FlagStore

    /**
     * Assigned only when the battery row is built, i.e. when BatteryOptimizations.isIgnored returns false for the context.
     */
    private lateinit var batteryRow: View

    /**
     * Every child follows the same steps: it is created by a factory with a themed context, added
     * to its parent with the factory's own layout params, then cast and styled. The final layout
     * params are set last and replace the ones used at addView.
     */
    override fun createLayout(container: PagerContainerLayout) {
        @Suppress("UNCHECKED_CAST")
        val sheetView = CustomViewFactories.verticalLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, sheetView, sheetView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val sheet = sheetView as BaseLinearLayout
        // Rounded background given two 8dp radii and two zero radii, so only one edge of the sheet
        // is rounded.
        sheet.setBackground(DrawableUtils.createRoundedBackground(-460552, DrawableUtils.cornerRadii(
            Dimens.DpConverter.toPxFloat(8),
            Dimens.DpConverter.toPxFloat(8),
            0.0f,
            0.0f
        )))
        // Only the horizontal padding changes, to 15dp; the existing top and bottom padding are
        // read back and kept.
        sheet.setPadding(Dimens.DpConverter.toPx(15), sheet.getPaddingTop(),
            Dimens.DpConverter.toPx(15), sheet.getPaddingBottom())
        ViewHelpers.configureContainer(sheet)
        @Suppress("UNCHECKED_CAST")
        val titleView = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( sheet ), 0 ) ) as View
        LayoutHelper.addView(sheet, titleView, titleView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val title = titleView as TextView
        // The text is cleared first and the real title is set after styling. The end drawable is a
        // 20dp close icon, and tapping it goes to onBackClick, which calls goBack.
        title.setText(null as CharSequence?)
        title.setGravity(Gravity.CENTER)
        title.setTextSize(20.0f)
        title.setTextColor(Color.BLACK)
        title.setText( "加速效果设置" )
        setEndDrawable(title, DrawableUtils.loadDrawable(title.context, R.drawable.dialog_close, Dimens.DpConverter.toPx(20), Dimens.DpConverter.toPx(20)))
        setEndDrawableClickListener(title) { _ -> onBackClick(this@BackgroundRunController, title) }
        title.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, Dimens.DpConverter.toPx(40)))
        @Suppress("UNCHECKED_CAST")
        val messageView = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( sheet ), 0 ) ) as View
        LayoutHelper.addView(sheet, messageView, messageView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val message = messageView as TextView
        message.setText(null as CharSequence?)
        message.setTextSize(16.0f)
        message.setTextColor(Color.BLACK)
        message.setText( "为了防止系统自动停止专线加速服务，请按以下指引进行设置：" )
        message.setLayoutParams(LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))

        // The auto-start row is always shown. The battery row below is added only when BatteryOptimizations.isIgnored is
        // false.
        RowFactory.createRow( sheet, "允许后台运行" ) {
            checkAutoStart()
        }
        // This check runs each time createLayout runs, so once the exemption is granted, later
        // builds leave the battery row out.
        if ( !BatteryOptimizations.isIgnored( sheet.context ) ) {
            // Kept in a field so onActivityResult can hide the row without rebuilding the sheet.
            batteryRow = RowFactory.createRow( sheet, "忽略电池优化" ) { openBatterySettings() }
        }
        @Suppress("UNCHECKED_CAST")
        val footerView = LayoutFactories.linearLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( sheet ), 0 ) ) as View
        LayoutHelper.addView(sheet, footerView, footerView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val footer = footerView as BaseLinearLayout
        footer.setPadding(Dimens.DpConverter.toPx(10), footer.getPaddingTop(),
            Dimens.DpConverter.toPx(10), footer.getPaddingBottom())
        ViewHelpers.configureContainer(footer, Dimens.DpConverter.toPx(30))
        // The guide button has zero width and weight 1, so it takes whatever footer width the
        // wrap-content checkbox leaves.
        createGradientButton( footer, Dimens.DpConverter.toPxFloat(24) ) { it ->
            it.setTextSize(20.0f)
            it.setText( "查看指南" )
            it.setOnClickListener { onGuideClick(this@BackgroundRunController) }
        }.setLayoutParams(LinearLayout.LayoutParams(0, Dimens.DpConverter.toPx(48)).apply { this.weight = 1.0f })
        @Suppress("UNCHECKED_CAST")
        val ignoreView = ViewFactories.checkBoxFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context(footer), 0 ) ) as View
        LayoutHelper.addView(footer, ignoreView, ignoreView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val ignoreBox = ignoreView as CheckBox
        ignoreBox.setText(null as CharSequence?)
        // Both setChecked calls run before the listener is attached, so loading
        // AppConfigs.isSkipDaily does not call onIgnoreToggled and write the same value back.
        ignoreBox.setChecked(false)
        ignoreBox.setGravity(Gravity.CENTER_VERTICAL)
        ViewHelpers.setCheckIcons(ignoreBox)
        ViewUtils.setPaddingStart(ignoreBox, Dimens.DpConverter.toPx(10))
        ignoreBox.setTextColor(Color.BLACK)
        ignoreBox.setTextSize(16.0f)
        ignoreBox.setText( "忽略提醒" )
        ignoreBox.setChecked(AppConfigs.isSkipDaily)
        ignoreBox.setOnCheckedChangeListener { _, isChecked -> onIgnoreToggled(ignoreBox, isChecked) }
        ignoreBox.setLayoutParams(LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { this.gravity = Gravity.CENTER_VERTICAL })
        // The footer spans the full width and keeps a 15dp gap below it inside the sheet.
        footerView.setLayoutParams( LinearLayout.LayoutParams( MATCH_PARENT, WRAP_CONTENT ).apply { this.bottomMargin = Dimens.DpConverter.toPx(15) } )
        // Anchors the sheet to the bottom of the FrameLayout container, with wrap-content height.
        sheetView.setLayoutParams(FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { this.gravity = Gravity.BOTTOM })
    }

    /**
     * Tries to open the system auto-start page, and a missing activity counts as failure. The
     * outcome is logged through VpnUtils.getResultText. On failure the help center page is pushed
     * as a fallback.
     */
    private fun checkAutoStart() {
        val act = activity
        val has = act?.let { SettingsIntents.openAutoStartPage(it) } ?: false
        AppLog.log(logTag, "跳转自启动页面${VpnUtils.getResultText(has)}")
        if (!has) {
            openAutoStartPage()
        }
    }

    /**
     * Shared by the auto-start fallback and the guide button; both lead to the same
     * HelpCenterPage.
     */
    private fun openAutoStartPage() {
        pushController(HelpCenterPage())
    }

    private fun openBatterySettings() {
        // Nothing happens without an activity, or when ignoreBatteryOptimizationsIntent gives no intent.
        val act = activity ?: return
        val intent = SettingsIntents.ignoreBatteryOptimizationsIntent(act)
        // Code 14 is the value onActivityResult checks to know the battery settings screen has
        // returned.
        if (intent != null) startActivityForResult(14, intent)
    }

    /**
     * Request 14 is only started from the battery row, so batteryRow has been assigned whenever
     * this branch runs. Any other code, or a result other than RESULT_OK, leaves the row visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            batteryRow.visibility = View.GONE
        }
    }

    /**
     * Each toggle is written to AppConfigs at once; the button argument is not used.
     */
    private fun onIgnoreToggled(button: CompoundButton, checked: Boolean) {
        AppConfigs.setSkipDaily(checked)
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {
        // Seeds true only on first use, so a stored value is never overwritten. This runs before
        // super.onViewBound.
        if (autoStartState.isEmpty()) {
            autoStartState.put( true )
        }
        super.onViewBound(view, savedInstanceState, isFirstBind)
    }

    /**
     * Thin wrapper for the guide button listener.
     */
    private fun onGuideClick(controller: BackgroundRunController) {
        controller.openAutoStartPage()
    }

    /**
     * Thin wrapper for the close icon; the view argument is not used.
     */
    private fun onBackClick(controller: BackgroundRunController, view: View?) {
        controller.goBack()
    }

    /**
     * Builds the tappable setting rows that createLayout stacks under the message.
     */
    private companion object RowFactory {

        /**
         * Appends a full-width row 64dp tall with a white 10dp-rounded background, 10dp horizontal
         * padding, a 16dp end arrow icon and the label. Taps run onClick through onRowClick. The
         * row is returned so callers can keep a reference, as batteryRow does.
         */
        fun createRow(parent: BaseLinearLayout, label: CharSequence, onClick: () -> Unit): TextView {
            @Suppress("UNCHECKED_CAST")
            val rowView = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( parent ), 0 ) ) as View
            LayoutHelper.addView(parent, rowView, rowView.getLayoutParams())
            @Suppress("UNCHECKED_CAST")
            val row = rowView as TextView
            row.setText(null as CharSequence?)
            row.setBackground(DrawableUtils.createRoundedBackground(Color.WHITE, DrawableUtils.uniformCornerRadii(Dimens.DpConverter.toPxFloat(10)), null, null))
            row.setPadding(Dimens.DpConverter.toPx(10), row.getPaddingTop(),
                Dimens.DpConverter.toPx(10), row.getPaddingBottom())
            row.setGravity(Gravity.CENTER_VERTICAL)
            setEndDrawable(row, DrawableUtils.loadDrawable(row.context, R.drawable.more, Dimens.DpConverter.toPx(16), Dimens.DpConverter.toPx(16)))
            row.setTextSize(16.0f)
            row.setTextColor(Color.BLACK)
            row.setText(label)
            row.setOnClickListener { onRowClick(onClick, row) }
            row.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, Dimens.DpConverter.toPx(64)))
            return row
        }

        /**
         * Invokes the caller's action; the view argument is ignored.
         */
        private fun onRowClick(onClick: () -> Unit, view: View?) {
            onClick()
        }


    }
}
