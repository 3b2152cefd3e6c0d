/*
 * Drives the speed-up start flow: check network and notification permission, then fine-location
 * permission, then a once-a-day background-run page, then VPN consent, and finally open a session
 * through SessionManager2. Each step either goes on directly or asks the user and resumes from a
 * callback. Request codes 7 and 13 link the permission and activity results back into this chain.
 * The companion holds helpers for the error dialog, the message view, sharing and stopping
 * acceleration.
 */
package app.speedup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.VpnService
import android.os.Build
import android.os.Message
import android.os.SettingsIntents
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.api.NetworkType
import app.flags.FlagStores
import app.intents.startActivitySafely
import app.util.Dimens
import app.pager.BaseTabFactory
import app.session.SessionManager2
import app.support.currentCalendar
import app.support.format
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.transition.TransitionHandlers.slide as defaultTransition
import app.ui.DialogHelper.buildAlignedText as buildAlignedTextDefault
import app.ui.VpnUtils
import app.ui.DialogHelper.showCustomDialog as showCustomDialogDefault
import app.ui.DialogHelper.showNoNetworkDialog
import app.ui2.ViewUtils as ContextWrappers
import app.tabs.ViewFactories as WidgetFactories
import com.bluelinelabs.conductor.createPushEntry
import com.bluelinelabs.conductor.ensurePermissions
import com.bluelinelabs.conductor.getParentRouter
import com.bluelinelabs.conductor.startActivityForResult
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layout.setSingleLineEllipsized as setTextClearable

abstract class SpeedupActivity : BaseTabFactory() {

    protected fun runPermissionCheck(context: Context) {
        // Runs on the main thread until it waits for the page's answer, without blocking it.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // The date string is compared with AppConfigs.daily, so the page shows at most once
            // per calendar day unless isSkipDaily is set.
            val today = currentCalendar().format("yyyy-MM-dd")
            // Once per day the background-run page is shown and its answer awaited before continuing.
            if (AppConfigs.daily != today && !AppConfigs.isSkipDaily) {
                // The page gets this flag as autoStartState, and the await below suspends until
                // the page supplies its answer.
                val flag = FlagStores.create()
                withContext(Dispatchers.Main.immediate) {
                    getParentRouter()?.let { router ->
                        router.createPushEntry(BackgroundRunController().also {
                            it.autoStartState = flag
                        }, defaultTransition())
                    }
                }
                // A false answer ends the flow without recording today, so the page is shown again
                // on the next attempt.
                if (!flag.await()) {
                    return@launch
                }
                AppConfigs.setDaily(today)
            }
            // VpnService.prepare returns null when VPN consent is already given, so the session
            // opens at once; otherwise the returned intent is launched under code 7 and
            // onActivityResult continues.
            val request = VpnService.prepare(context)
            if (request == null)
                SessionManager2.instance.openNewSession()
            else withContext(Dispatchers.Main.immediate) { startActivityForResult(7, request) }
        }

    }

    /**
     * Without fine location, the location-permission page is pushed and the flow stops here; with
     * it, the flow goes on to runPermissionCheck.
     */
    protected fun requestLocationPermission(context: Context) {
        if (!android.app.PermissionUtils.hasPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) getParentRouter()?.let { it.createPushEntry(LocationPermissionController(), defaultTransition()) }
        else runPermissionCheck(context)
    }

    protected fun ensureNotificationPermission(context: Context): Boolean {
        // Checked first, so no permission prompt is shown while there is no network.
        if (VpnUtils.getNetworkType(context) == NetworkType.No){
            showNoNetworkDialog()
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and above, a false result stops here; a later grant or denial for code
            // 13 is handled in onPermissionGranted or onPermissionDenied.
            if (!ensurePermissions(13, Manifest.permission.POST_NOTIFICATIONS))
                return false
        } else if (!android.app.NotificationChannelUtils.areNotificationsEnabled(context)) {
            showError(
                13,
                ""
            )
            return false
        }
        // Returns true once the chain is passed on, although location and VPN steps may still be
        // pending.
        requestLocationPermission(context)
        return true
    }

    protected companion object{
        @JvmStatic
        protected fun showError(code:Int, type:String){
            showCustomDialogDefault(
                code,
                null,
                buildAlignedTextDefault("加速开启失败", type+"权限已被停用，无法使用加速服务"),
                showNegative = true
            )
        }

        /** Adds a frame holding [text] as a caption and returns the empty text view placed below it. */
        @JvmStatic
        protected fun buildMessageView(content:BaseLinearLayout, text:CharSequence?): TextView {
            // The frame is attached to content first, then the caption and the message view are
            // added into it in that order, so they stack inside one FrameLayout.
            val frameView = ViewFactories.frameLayout().invoke(ContextWrappers.wrap(LayoutHelper.getContext(content), 0)) as View
            LayoutHelper.addView(content, frameView, frameView.layoutParams)
            val frame = frameView as PagerContainerLayout
            val captionView = WidgetFactories.textView().invoke(ContextWrappers.wrap(LayoutHelper.getContext(frame), 0)) as View
            LayoutHelper.addView(frame, captionView, captionView.layoutParams)
            (captionView as TextView).apply {
                setText(null)
                setTextClearable()
                textSize=12f
                setTextColor(-2130706433)
                setText(text)
                layoutParams=FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            }
            val messageView = WidgetFactories.textView().invoke(ContextWrappers.wrap(LayoutHelper.getContext(frame), 0)) as View
            LayoutHelper.addView(frame, messageView, messageView.layoutParams)
            (messageView as TextView).apply {
                setText(null)
                setTextClearable()
                textSize=20f
                setTextColor(Color.WHITE)
                layoutParams=FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    // The 20dp top margin places the message below the caption, because
                    // FrameLayout children otherwise overlap.
                    topMargin = Dimens.dp(20)
                }
            }
            (frameView as FrameLayout).layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // The caller fills in the text of this returned view; only the caption gets its text
            // here.
            return messageView
        }

        @JvmStatic
        protected fun openChooser(context: Context, uri:String){
            android.app.createShareTextIntent(context, "", uri).startChooser()
        }

        @JvmStatic
        protected fun stopAcceleration(){
            // The close is recorded as user-initiated before the session is stopped.
            AppConfigs.setCloseByUser(true)
            SessionManager2.instance.stopSession()
        }

    }
    override fun handleMessage(message: Message) = when(message.what){
        // Opens a session only when ensurePermissions reports fine location as held; the message
        // counts as handled either way.
        27-> {
            if (ensurePermissions(7,
                    Manifest.permission.ACCESS_FINE_LOCATION))
                SessionManager2.instance.openNewSession()

            true
        }
        else -> super.handleMessage(message)
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only a successful result for code 7, the VPN consent request started in
        // runPermissionCheck, opens a session.
        if (requestCode==7&&resultCode==Activity.RESULT_OK){
            SessionManager2.instance.openNewSession()
        }
    }

    override fun onPermissionGranted(requestCode: Int) {
        // A grant for either code resumes the chain at the location step.
        if ((requestCode==7||requestCode==13)){
            activity?.let{
                requestLocationPermission(it)
            }
        }
    }

    override fun onPermissionDenied(requestCode: Int) {
        when(requestCode){
            7->activity?.let{
                // Denial of code 7 still continues to the daily page and VPN steps.
                runPermissionCheck(it)
            }
            13->showError(13,"")
        }
    }

    override fun getTabIcon(status: Boolean)= if (status)R.drawable.home_speedup_on
    else R.drawable.home_speedup_off


    /**
     * The what values 7 and 13 match the request codes above and open the app details or
     * notification settings screen.
     */
    override fun onMessageType5(what: Int, arg: Int, obj: Any?) = when(what){
        7-> {
            activity?.let{
                it.startActivitySafely(SettingsIntents.appDetailsIntent(it))
            }
            true
        }
        13-> {
            activity?.let{
                it.startActivitySafely(SettingsIntents.notificationSettingsIntent(it))
            }
            true
        }
        else-> super.onMessageType5(what, arg, obj)
    }
}
