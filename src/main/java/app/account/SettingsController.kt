/*
 * Builds the settings screen as one padded column of card rows and handles the results of the
 * actions those rows start. The location-permission and battery-optimization rows are created only
 * when their check fails, and they are kept in fields so the permission callbacks and
 * onActivityResult can hide them later. Request code 7 ties the location request to those
 * callbacks, and code 14 ties the battery page to onActivityResult. Other rows open pages, push
 * controllers or write stored configuration directly. The callbacks expect buildLayout to have run
 * first.
 */
package app.account

import android.app.PermissionUtils
import android.content.Intent
import android.net.Uri
import android.os.BatteryOptimizations
import android.os.SettingsIntents
import android.view.Gravity
import android.view.View
import android.app.Activity
import android.graphics.Color
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.util.Dimens
import app.intents.startActivitySafely
import app.pkg.AppInfo
import app.screen.ScreenUtil
import app.session.AppLog
import app.splash.TextBaseController
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.ui.AppUpdateHelper
import app.ui.DialogHelper
import app.ui.createLabeledRow as createActionRow
import app.ui.createCardLayout
import app.ui.createCheckableRow
import app.ui.createContentLayout
import app.ui.createSimpleButton
import app.ui.createSpacer
import app.ui.getResultText
import app.ui.styleCard
import app.tabs.ViewFactories
import app.ui2.setBackgroundColorIfNotNull
import app.ui2.setMargins
import app.ui2.setPaddingAll
import app.ui2.wrapWithTheme
import com.bluelinelabs.conductor.ensurePermissions
import com.bluelinelabs.conductor.pushController
import com.bluelinelabs.conductor.startActivityForResult
import com.xc.nsla.AppConfigs
import com.xc.nsla.R

class SettingsController : TextBaseController() {
    /**
     * Kept so onActivityResult can hide it once the battery page returns RESULT_OK. It is null
     * until buildLayout runs and stays null if optimization is already ignored at build time.
     */
    private var batteryRow: View? = null
    /**
     * Set only when fine location was missing at build time; onPermissionGranted hides it for code
     * 7.
     */
    private var locationRow: View? = null
    override fun getTitleText(): String = "设置"

    override fun buildLayout(layout: PagerContainerLayout) {
        layout.setBackgroundColorIfNotNull(-460552)

        // Everything below goes into one column. The FrameLayout params of -1, -1 (MATCH_PARENT
        // both ways) are applied to it after the apply block returns.
        createContentLayout(layout) { activity ->
            ProgressFactories.progressColumnFactory(wrapWithTheme(LayoutHelper.getContext(activity), 0)).apply {
                LayoutHelper.addView(activity, this, layoutParams)
                val column = this
                column.setPaddingAll(Dimens.dp(15))

                // The mobile number is read once, when the row is built, and passed in as trailing
                // text.
                createActionRow(
                    column,
                    iconRes = R.drawable.user_mobile,
                    title = "账号",
                    trailingText = AppConfigs.currentMobile
                ) { row, _, _ ->
                    row.styleCard()
                    row.setOnClickListener { openAccount() }
                }

                // The switch starts from AppConfigs.isAutoRetry, and every change writes straight
                // back through setBackgroundRun, so the stored flag follows the switch with no
                // separate save step.
                createCheckableRow(
                    column,
                    iconRes = null,
                    title = "网络中断自动重连",
                    checked = AppConfigs.isAutoRetry
                ) { row, _, toggle ->
                    row.styleCard()
                    toggle.setOnCheckedChangeListener { button, isChecked ->
                        setBackgroundRun(
                            button,
                            isChecked
                        )
                    }
                }

                // Permission and system-settings rows share one card. Rows whose condition is
                // already met are left out entirely rather than shown disabled.
                createCardLayout(column) {
                    // locationRow is only built when PermissionUtils.hasPermission is false for the fine location
                    // permission; otherwise it stays null, which is why the result handler uses a
                    // safe call.
                    if (!PermissionUtils.hasPermission(
                            context,
                            "android.permission.ACCESS_FINE_LOCATION"
                        )
                    ) {
                        // The returned row is stored so onPermissionGranted can hide it after a
                        // grant.
                        locationRow = createActionRow(
                            this,
                            iconRes = null,
                            title = "定位权限",
                            trailingText = null
                        ) { row, _, _ ->
                            row.setOnClickListener { requestLocation() }
                        }
                    }

                    createActionRow(
                        this,
                        iconRes = null,
                        title = "通知设置",
                        trailingText = null
                    ) { row, _, _ ->
                        row.setOnClickListener { openNotificationSettings() }
                    }

                    // Opens a device autostart page when one can be opened, and otherwise falls
                    // back to the help center.
                    createActionRow(
                        this,
                        iconRes = null,
                        title = "允许后台运行",
                        trailingText = null
                    ) { row, _, _ ->
                        row.setOnClickListener { openAutostartSettings() }
                    }

                    // batteryRow is only assigned when BatteryOptimizations.isIgnored(context) is false, so it stays null
                    // otherwise and no result for code 14 can arrive.
                    if (!BatteryOptimizations.isIgnored(context)) {
                        batteryRow = createActionRow(
                            this,
                            iconRes = null,
                            title = "忽略电池优化",
                            trailingText = null
                        ) { row, _, _ ->
                            row.setOnClickListener { openBatterySettings() }
                        }
                    }
                }

                createCardLayout(column) {
                    createActionRow(
                        this,
                        iconRes = R.drawable.setup_about,
                        title = "关于" + AppInfo.DEFAULT.label,
                        trailingText = null
                    ) { row, _, _ ->
                        row.setOnClickListener { openAboutPage() }
                    }

                    // The label is "v" plus versionName. A tap runs the manual update check
                    // against the row's own context.
                    createActionRow(
                        this,
                        iconRes = R.drawable.setup_update,
                        title = "更新",
                        trailingText = "v" + AppInfo.DEFAULT.versionName
                    ) { row, _, _ ->
                        row.setOnClickListener { row.context?.let { AppUpdateHelper.checkUpdateManually(it) } }
                    }
                }

                createSpacer(column)

                // The footer text gets wrap-content size (-2 is WRAP_CONTENT), centred with 30dp
                // above and 10dp below. These params replace the ones passed to addView. Tapping
                // it opens a web page through an ACTION_VIEW intent.
                ViewFactories.textViewFactory(wrapWithTheme(LayoutHelper.getContext(column), 0)).apply {
                    LayoutHelper.addView(column, this, layoutParams)
                    val text = this
                    text.text = null
                    text.textSize = 12.0f
                    text.setTextColor(-6710887)
                    text.text = "粤ICP备11013809号-12A"
                    text.setOnClickListener { openBeianWebsite() }
                    text.layoutParams =
                        LinearLayout.LayoutParams(-2, -2).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                            topMargin = Dimens.dp(30)
                            bottomMargin = Dimens.dp(10)
                        }
                }

                // The button spans the full width (-1). After setMargins, the top and bottom
                // margins are set to 30dp and 15dp, replacing whatever setMargins put there.
                createSimpleButton(
                    column
                ) { v ->
                    v.text = "退出登录"
                    v.setOnClickListener { showLogoutDialog(it) }
                }.layoutParams = LinearLayout.LayoutParams(-1, ScreenUtil.getHeight()).apply {
                    setMargins(Dimens.dp(15))
                    topMargin = Dimens.dp(30)
                    bottomMargin = Dimens.dp(15)
                }
            }.layoutParams = FrameLayout.LayoutParams(-1, -1)
        }
    }

    // Battery optimization is now ignored, so the row is no longer needed
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 14 is only sent by openBatterySettings, which is only reachable from
        // batteryRow, so the row exists here. Any other result leaves the row shown.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            batteryRow!!.visibility = View.GONE
        }
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Code 7 matches requestLocation: once granted, the row is no longer needed.
        if (requestCode == 7) {
            // 8 is the value of View.GONE, so the row also gives up its space in the card.
            locationRow?.visibility = 8
        }
    }

    // A refused location request sends the user to the app's details page to grant it there.
    override fun onPermissionDenied(requestCode: Int) = openAppDetails(requestCode)

    /**
     * Only code 7 leads anywhere; other denied codes are ignored. Nothing starts when the
     * controller has no activity.
     */
    private fun openAppDetails(requestCode: Int) {
        if (requestCode == 7) activity?.let {
            it.startActivitySafely(
                SettingsIntents.appDetailsIntent(
                    it
                )
            )
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the fixed web address and starts it from the controller.
     */
    private fun openBeianWebsite() {
        val uri = Uri.parse("https://beian.miit.gov.cn/")
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        startActivity(intent)
    }

    /**
     * Only shows the confirmation dialog with id 8, a two-line message and texts for both buttons.
     * No logout happens in this method itself.
     */
    private fun showLogoutDialog(view: View) {
        DialogHelper.showCustomDialog(
            id = 8,
            icon = null,
            message = DialogHelper.buildAlignedText(
                "是否要退出登录？",
                "如果在网络加速中，退出登录将停止加速。"
            ),
            positiveText = DialogHelper.buildText("确定退出", Color.BLACK),
            negativeText = DialogHelper.buildText("取消", -6422345),
            showNegative = true
        )

    }

    private fun openAccount() {
        pushController(AccountController())
    }

    /**
     * Persists the new switch state through AppConfigs.setAutoRetry as soon as it changes.
     */
    private fun setBackgroundRun(button: CompoundButton, checked: Boolean) {
        AppConfigs.setAutoRetry(checked)
    }

    private fun requestLocation() {
        // Code 7 is the value onPermissionGranted and openAppDetails test for, so a change here
        // has to be made there too.
        ensurePermissions(7, "android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * The launch happens inside the log message. With an activity, startActivitySafely runs and
     * getResultText turns its result into text. Without one, nothing launches and string
     * concatenation appends "null".
     */
    private fun openNotificationSettings() {
        val ctx = activity
        AppLog.log(
            logTag,
            "跳转通知设置页面" + if (ctx != null) ctx.startActivitySafely(
                SettingsIntents.notificationSettingsIntent(
                    ctx
                )
            ).getResultText() else null
        )
    }

    private fun openAutostartSettings() {
        val ctx = activity
        // && short-circuits, so with no activity openAutoStartPage is never called and hasPage is
        // false. In that case, or when the page can't be opened, HelpCenterPage is pushed instead.
        val hasPage = ctx != null && SettingsIntents.openAutoStartPage(ctx)
        AppLog.log(logTag, "跳转自启动页面" + hasPage.getResultText())
        if (!hasPage) pushController(HelpCenterPage())
    }

    private fun openBatterySettings() {
        // Nothing happens without an activity or when ignoreBatteryOptimizationsIntent gives no intent. Code 14 ties the
        // launch to onActivityResult.
        val ctx = activity ?: return
        val intent = SettingsIntents.ignoreBatteryOptimizationsIntent(ctx)
        if (intent != null) startActivityForResult(14, intent)
    }

    private fun openAboutPage() {
        pushController(AboutController())
    }
}
