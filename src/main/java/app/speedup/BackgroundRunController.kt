package app.speedup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.BatteryOptimizations
import android.os.SettingsIntents
import android.view.Gravity
import android.view.View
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

/**
 * Bottom sheet guiding the user through auto-start and battery-optimisation settings, plus an
 * "ignore reminder" toggle stored in AppConfigs.
 */
class BackgroundRunController : BaseController() {

    lateinit var autoStartState: FlagStore

    /**
     * Assigned only when the battery row is built, i.e. when BatteryOptimizations.isIgnored returns false for the context.
     */
    private lateinit var batteryRow: View

    override fun createLayout(container: PagerContainerLayout) {
        @Suppress("UNCHECKED_CAST")
        val linearlayout2 = CustomViewFactories.verticalLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, linearlayout2, linearlayout2.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val linearlayout1 = linearlayout2 as BaseLinearLayout
        linearlayout1.setBackground(DrawableUtils.createRoundedBackground(-460552, DrawableUtils.cornerRadii(
            Dimens.DpConverter.toPxFloat(8),
            Dimens.DpConverter.toPxFloat(8),
            0.0f,
            0.0f
        )))
        linearlayout1.setPadding(Dimens.DpConverter.toPx(15), linearlayout1.getPaddingTop(),
            Dimens.DpConverter.toPx(15), linearlayout1.getPaddingBottom())
        ViewHelpers.configureContainer(linearlayout1)
        @Suppress("UNCHECKED_CAST")
        val textView2 = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( linearlayout1 ), 0 ) ) as View
        LayoutHelper.addView(linearlayout1, textView2, textView2.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val textView1 = textView2 as TextView
        textView1.setText(null as CharSequence?)
        textView1.setGravity(17)
        textView1.setTextSize(20.0f)
        textView1.setTextColor(-0x1000000)
        textView1.setText( "加速效果设置" )
        setEndDrawable(textView1, DrawableUtils.loadDrawable(textView1.context, R.drawable.dialog_close, Dimens.DpConverter.toPx(20), Dimens.DpConverter.toPx(20)))
        setEndDrawableClickListener(textView1) { _ -> onBackClick(this@BackgroundRunController, textView1) }
        textView1.setLayoutParams(LinearLayout.LayoutParams(-1, Dimens.DpConverter.toPx(40)))
        @Suppress("UNCHECKED_CAST")
        val textView4 = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( linearlayout1 ), 0 ) ) as View
        LayoutHelper.addView(linearlayout1, textView4, textView4.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val textView3 = textView4 as TextView
        textView3.setText(null as CharSequence?)
        textView3.setTextSize(16.0f)
        textView3.setTextColor(-0x1000000)
        textView3.setText( "为了防止系统自动停止专线加速服务，请按以下指引进行设置：" )
        textView3.setLayoutParams(LinearLayout.LayoutParams(-2, -2))

        // The auto-start row is always shown. The battery row below is added only when BatteryOptimizations.isIgnored is
        // false.
        RowFactory.createRow( linearlayout1, "允许后台运行" ) {
            checkAutoStart()
        }
        // The battery row is the only path to openBatterySettings, so request code 14 is only
        // issued while batteryRow is assigned.
        if ( !BatteryOptimizations.isIgnored( linearlayout1.context ) ) {
            batteryRow = RowFactory.createRow( linearlayout1, "忽略电池优化" ) { openBatterySettings() }
        }
        @Suppress("UNCHECKED_CAST")
        val linearlayout4 = LayoutFactories.linearLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( linearlayout1 ), 0 ) ) as View
        LayoutHelper.addView(linearlayout1, linearlayout4, linearlayout4.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val linearlayout3 = linearlayout4 as BaseLinearLayout
        linearlayout3.setPadding(Dimens.DpConverter.toPx(10), linearlayout3.getPaddingTop(),
            Dimens.DpConverter.toPx(10), linearlayout3.getPaddingBottom())
        ViewHelpers.configureContainer(linearlayout3, Dimens.DpConverter.toPx(30))
        createGradientButton( linearlayout3, Dimens.DpConverter.toPxFloat(24) ) { it ->
            it.setTextSize(20.0f)
            it.setText( "查看指南" )
            it.setOnClickListener { onGuideClick(this@BackgroundRunController) }
        }.setLayoutParams(LinearLayout.LayoutParams(0, Dimens.DpConverter.toPx(48)).apply { this.weight = 1.0f })
        @Suppress("UNCHECKED_CAST")
        val checkBox2 = ViewFactories.checkBoxFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context(linearlayout3), 0 ) ) as View
        LayoutHelper.addView(linearlayout3, checkBox2, checkBox2.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val checkBox1 = checkBox2 as CheckBox
        checkBox1.setText(null as CharSequence?)
        checkBox1.setChecked(false)
        checkBox1.setGravity(16)
        ViewHelpers.setCheckIcons(checkBox1)
        ViewUtils.setPaddingStart(checkBox1, Dimens.DpConverter.toPx(10))
        checkBox1.setTextColor(-0x1000000)
        checkBox1.setTextSize(16.0f)
        checkBox1.setText( "忽略提醒" )
        // Restore the saved value before the listener is attached, so restoring it does not write
        // back through setSkipDaily.
        checkBox1.setChecked(AppConfigs.isSkipDaily)
        checkBox1.setOnCheckedChangeListener { _, isChecked -> onIgnoreToggled(checkBox1, isChecked) }
        checkBox1.setLayoutParams(LinearLayout.LayoutParams(-2, -2).apply { this.gravity = Gravity.CENTER_VERTICAL })
        (linearlayout4 as LinearLayout).setLayoutParams( ( LinearLayout.LayoutParams( -1, -2 ).apply { this.bottomMargin = Dimens.DpConverter.toPx(15) } ) as android.view.ViewGroup.LayoutParams )
        (linearlayout2 as LinearLayout).setLayoutParams(FrameLayout.LayoutParams(-1, -2).apply { this.gravity = android.view.Gravity.BOTTOM })
    }

    /**
     * With no activity, `has` falls back to false, so the auto-start page is still opened. The log
     * records the result either way.
     */
    private fun checkAutoStart() {
        val act = activity
        val has = act?.let { SettingsIntents.openAutoStartPage(it) } ?: false
        AppLog.log(logTag, "跳转自启动页面${VpnUtils.getResultText(has)}")
        if (!has) {
            openAutoStartPage()
        }
    }

    private fun openAutoStartPage() {
        pushController(HelpCenterPage())
    }

    private fun openBatterySettings() {
        // Nothing happens without an activity, or when ignoreBatteryOptimizationsIntent gives no intent.
        val act = activity ?: return
        val intent = SettingsIntents.ignoreBatteryOptimizationsIntent(act)
        // 14 must stay equal to the request code checked in onActivityResult.
        if (intent != null) startActivityForResult(14, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only a successful result hides the battery row. Any other result leaves it visible so
        // the user can retry.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            batteryRow.visibility = View.GONE
        }
    }

    private fun onIgnoreToggled(p: CompoundButton, checked: Boolean) {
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

    private fun onGuideClick(p: BackgroundRunController) {
        p.openAutoStartPage()
    }

    private fun onBackClick(p: BackgroundRunController, v: View?) {
        p.goBack()
    }

    /**
     * Builds the tappable settings rows: rounded background, 10dp side padding, a "more" icon at
     * the end, 64dp tall.
     */
    private companion object RowFactory {

        fun createRow(parent: BaseLinearLayout, label: CharSequence, onClick: () -> Unit): TextView {
            @Suppress("UNCHECKED_CAST")
            val textView2 = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( parent ), 0 ) ) as View
            LayoutHelper.addView(parent, textView2, textView2.getLayoutParams())
            @Suppress("UNCHECKED_CAST")
            val textView1 = textView2 as TextView
            textView1.setText(null as CharSequence?)
            textView1.setBackground(DrawableUtils.createRoundedBackground(-0x1, DrawableUtils.uniformCornerRadii(Dimens.DpConverter.toPxFloat(10)), null, null))
            textView1.setPadding(Dimens.DpConverter.toPx(10), textView1.getPaddingTop(),
                Dimens.DpConverter.toPx(10), textView1.getPaddingBottom())
            textView1.setGravity(Gravity.CENTER_VERTICAL)
            setEndDrawable(textView1, DrawableUtils.loadDrawable(textView1.context, R.drawable.more, Dimens.DpConverter.toPx(16), Dimens.DpConverter.toPx(16)))
            textView1.setTextSize(16.0f)
            textView1.setTextColor(-0x1000000)
            textView1.setText(label)
            // The row's own click forwards to the caller's action. The returned TextView lets
            // callers keep a handle, as batteryRow does.
            textView1.setOnClickListener { onRowClick(onClick, textView1) }
            textView1.setLayoutParams(LinearLayout.LayoutParams(-1, Dimens.DpConverter.toPx(64)))
            return textView1
        }

        private fun onRowClick(onClick: () -> Unit, v: View?) {
            onClick()
        }


    }
}
