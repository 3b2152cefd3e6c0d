/*
 * Hosts the app's screens on two Conductor routers and acts on Messages posted to it. The primary
 * router starts at SplashController, and the secondary router starts at HomeItem. handle() reads
 * each Message's what code: it pushes overlay controllers, shows dialogs and toasts, turns
 * update-check results into prompts, or passes arg1, arg2 and obj to one of three request helpers.
 * A failed storage request or an unknown-sources prompt ends in the permission callbacks, which
 * retry AppUpdater.apply with the last check response. AppUpdater is attached and detached
 * together with the window, and every resume asks for an update check.
 */
package com.xc.nsla.act

import android.app.ActivityUtils
import conductor.ConductorActivity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Message
import android.os.SettingsIntents
import androidx.update.AppUpdater
import androidx.update.CheckResponse
import androidx.update.CheckResult
import app.api.ApiClient
import app.api.NetResultHandler
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.setRootController
import com.bluelinelabs.conductor.createPushEntry
import app.transition.TransitionHandlers
import app.res.ContextHelper
import app.intents.startActivitySafely
import app.items.DualButtonItem
import app.items.HomeItem
import app.items.LottieLoadingOverlay
import app.items.SingleButtonItem
import app.items.UpdateController
import permission.IntentFactory
import app.session.AppLog
import app.session.SessionManager2
import app.splash.SplashController
import model.ItemState
import model.SingleItemState
import dev.chrisbanes.insetter.applyInsetter
import app.ui.AppUpdateHelper
import app.ui.DialogHelper
import app.ui.UserTypes
import app.ui.signOut
import app.ui.VpnUtils

/**
 * 应用主 Activity
 *
 */
class MainActivity : ConductorActivity() {
    /**
     * Never reassigned, so isSecondaryPoppable always answers true.
     */
    private val keepAlive = true
    /**
     * Starts false, and destroyable reports it directly; nothing in this class assigns it.
     */
    private var canDestroy = false

    override fun config(configuration: Configuration): Boolean {
        // Fixes the font scale at 1.0, or else the density at 400; true when it changed one.
        return ContextHelper.fixFontScale(configuration, 1.0f) || ContextHelper.fixDensity(configuration, 400)
    }

    override val destroyable: Boolean
        get() = canDestroy

    /**
     * consumed stays true for every branch that doesn't assign it, so only the three helpers and
     * unknown codes passed to super can report a message as unhandled.
     */
    override fun handle(msg: Message): Boolean {
        var consumed = true

        when (msg.what) {
            // In the helper cases, arg1 is the request, arg2 the status and obj the payload, and
            // the helper's result becomes the return value.
            3 -> consumed = handleUpdateRequest(msg.arg1, msg.arg2, msg.obj)

            4 -> consumed = handleExtraRequest(msg.arg1, msg.arg2, msg.obj)

            5 -> consumed = handleCommand(msg.arg1, msg.arg2, msg.obj)

            // obj is cast with as?, so a missing or foreign payload reaches the branches below as
            // a null response.
            AppUpdater.MSG_CHECK_UPDATE_RESULT -> {
                // 检查更新
                val arg = (msg.obj as? CheckResponse)

                // busy decides the labels and codes below: "退 出" and request code 3 when true, "取
                // 消" and code 2 when false.
                val busy = AppUpdater.needForceUpdate(this, arg)
                val checkResult = CheckResult.valueOfCode(msg.arg1)

                when (checkResult) {
                    CheckResult.NewUpdate, CheckResult.ForceUpdate -> {
                        // Both a new update and a forced one push the same UpdateController on the
                        // secondary router; only isBusy tells them apart.
                        secondaryRouter.createPushEntry(
                            UpdateController().apply {
                                response = arg
                                isBusy = busy
                            },
                            TransitionHandlers.get()
                        )
                    }

                    CheckResult.CannotInstall -> {
                        DialogHelper.showCustomDialog(
                            4, null,
                            DialogHelper.buildAlignedText(
                                "", "当前未允许安装未知来源权限，无法安装更新\n请在权限设置页允许使用该权限",
                            ),
                            tag = AppUpdater.lastCheckResponse,
                            positiveText = "马 上 设 置",
                            negativeText = if (busy) "退 出" else "取 消",
                        )
                    }

                    // The reply arrives in onPermissionsGranted or onPermissionsRefused, and both
                    // handle codes 2 and 3 alike.
                    CheckResult.CannotWrite -> {
                        requestPermissions(
                            if (busy) 3 else 2,
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        )
                    }

                    CheckResult.Downloading -> {
                        DialogHelper.showFunctionDialog(
                            0, null,
                            DialogHelper.buildAlignedText(
                                "", "正在下载,请稍候...",
                            ),
                        )
                    }

                    // Every package-validation failure shows the same message, whichever check
                    // failed.
                    CheckResult.InvalidFileName,
                    CheckResult.InvalidFileUrl,
                    CheckResult.InvalidFileSize,
                    CheckResult.InvalidFile,
                    CheckResult.InvalidFileMd5,
                    CheckResult.InvalidFileVersionCode,
                    CheckResult.InvalidPackageName -> {
                        DialogHelper.showFunctionDialog(
                            0, null,
                            DialogHelper.buildAlignedText(
                                "更新失败", "升级包校验有误，请切换网络或稍后重试",
                            ),
                        )
                    }

                    else -> {
                        // 其他情况下，静默检查时不提示
                        if (msg.arg2 != 1) return true
                        // Reached only when arg2 is 1; for any other arg2 the return just above
                        // consumes the message without showing anything.
                        when (checkResult) {
                            CheckResult.NoUpdate -> {
                                DialogHelper.showFunctionDialog(
                                    0, null,
                                    DialogHelper.buildAlignedText(
                                        "", "已是最新版本",
                                    ),
                                )
                            }

                            CheckResult.NoNetwork -> {
                                DialogHelper.showFunctionDialog(
                                    0, null,
                                    DialogHelper.buildAlignedText(
                                        "", "网络不通，请检查网络",
                                    ),
                                )
                            }

                            CheckResult.Timeout -> {
                                DialogHelper.showFunctionDialog(
                                    0, null,
                                    DialogHelper.buildAlignedText(
                                        "", "暂时无法连接，请稍后重试",
                                    ),
                                )
                            }

                            CheckResult.NullResponse -> {
                                DialogHelper.showFunctionDialog(
                                    0, null,
                                    DialogHelper.buildAlignedText(
                                        "检查更新失败", "服务器异常，请联系管理员",
                                    ),
                                )
                            }

                            else -> {}
                        }
                    }
                }
            }

            // Covers the secondary stack with a loading overlay and needs no payload.
            8 -> {
                secondaryRouter.createPushEntry(LottieLoadingOverlay(), TransitionHandlers.get())
            }

            7 -> {
                val item = DualButtonItem()
                // obj must be an ItemState. Any other value, or null, throws
                // ClassCastException.
                item.state = msg.obj as ItemState
                secondaryRouter.createPushEntry(item, TransitionHandlers.get())
            }

            9 -> {
                val item = SingleButtonItem()
                // obj must be a SingleItemState. Any other value, or null, throws
                // ClassCastException.
                item.state = msg.obj as SingleItemState
                secondaryRouter.createPushEntry(item, TransitionHandlers.get())
            }

            // Codes 2 and 13 both rebuild the primary stack through initRouter.
            2 -> initRouter()

            13 -> initRouter()

            // Takes the same path as handleCommand request 8.
            12 -> showRetryDialog()

            // If obj is not a CharSequence, the toast text is empty; arg1 and arg2 are passed to
            // showToast unchanged.
            11 -> DialogHelper.showToast(this, msg.obj as? CharSequence ?: "", msg.arg1, msg.arg2)

            else -> consumed = super.handle(msg)
        }

        return consumed
    }

    /**
     * Passes the primary router and this activity to UserTypes.signOut; showRetryDialog reaches it
     * as well.
     */
    private fun initRouter() = UserTypes.signOut(primaryRouter, this)

    override fun isSecondaryPoppable(): Boolean {
        return this.keepAlive
    }

    /**
     * 根视图控制层
     *
     * @return Controller
     */
    override fun createRootController(): Controller = SplashController()

    /**
     * The base class runs first, so rootLayout and secondaryRouter exist before the insets and the
     * HomeItem root are applied.
     */
    override fun onAfterCreate(savedInstanceState: Bundle?) {
        super.onAfterCreate(savedInstanceState)

        // 设置界面风格
        rootLayout.applyInsetter {
            type(false, false, true, false,
                false, false, false, false) {
                padding(false, true, false,
                    false, false, false, false)
            }
        }

        // 设置根业务控制视图
        secondaryRouter.setRootController(HomeItem())
    }

    /**
     * Paired with the detach in onDetachedFromWindow, so AppUpdater is registered only while the
     * window exists.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppUpdater.attach(this)
    }

    /**
     * 销毁
     *
     */
    override fun onDestroy() {
        // Ends the session before the base class tears the activity down.
        SessionManager2.quitSession()
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        AppUpdater.detach(this)
        super.onDetachedFromWindow()
    }

    /**
     * Left empty; this activity reacts through the overload that takes only the request code.
     */
    override fun onPermissionsRefused(requestCode: Int, permissions: Array<String>) {
    }

    /**
     * Codes 2 and 3 are the storage request made for CannotWrite; any other code gets a generic
     * failure dialog with id 1.
     */
    override fun onPermissionsRefused(requestCode: Int) {
        when (requestCode) {
            2, 3 -> {
                // The original response is gone by now, so busy is worked out again from
                // AppUpdater.lastCheckResponse.
                val busy = AppUpdater.needForceUpdate(this, AppUpdater.lastCheckResponse)
                DialogHelper.showCustomDialog(
                    if (busy) 5 else 6, null,
                    DialogHelper.buildAlignedText(
                        "", "下载安装包失败, 请在权限设置页中允许应用获取相关权限",
                    ),
                    tag = 2,
                    positiveText = "马 上 设 置",
                    negativeText = if (busy) "退 出" else "取 消",
                )
            }

            else -> DialogHelper.showCustomDialog(
                1, null,
                DialogHelper.buildAlignedText(
                    "操作失败", "请在权限设置页中允许应用获取相关权限",
                ),
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int) {
        when (requestCode) {
            // 2 and 3 come from the storage request, and 4 from the startActivityForResultSafely call
            // in handleCommand. Each one retries applying the last check response.
            2, 3, 4 -> {
                AppUpdater.apply(
                    this, AppUpdater.lastCheckResponse, true
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLog.log(TAG, "onConfigurationChanged: [$newConfig]")
    }

    override fun onResume() {
        super.onResume()
        // 10 * 60 * 1000 = 600000 ms, ten minutes, is passed with every resume; checkUpdate
        // decides what that interval means.
        AppUpdateHelper.checkUpdate(this, 10 * 60 * 1000L)
    }

    /**
     * status is not read; only request and data choose the outcome.
     */
    private fun handleUpdateRequest(request: Int, status: Int, data: Any?): Boolean {
        when (request) {
            3, 5 -> {
                VpnUtils.exitApp(this)
                return true
            }
            4 -> {
                // data must be a CheckResponse or null, or the cast throws; the app exits only
                // when that response needs a forced update.
                if (AppUpdater.needForceUpdate(this, data as CheckResponse?)) {
                    VpnUtils.exitApp(this)
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Returns false for every request, so a what-4 message is always reported as unhandled.
     */
    private fun handleExtraRequest(request: Int, status: Int, data: Any?): Boolean {
        return false
    }

    /**
     * Runs for what 5; a recognised request returns true, except 2 and 3, which return what
     * AppUpdater.apply gives back.
     */
    private fun handleCommand(request: Int, status: Int, data: Any?): Boolean {
        when (request) {
            1, 6 -> {
                // Requests 1 and 6 both open this app's settings details page.
                startActivitySafely(SettingsIntents.appDetailsIntent(this))
                return true
            }

            10 -> {
                startActivitySafely(VpnUtils.dialIntent)
                return true
            }

            4 -> {
                // Request code 4 is the one onPermissionsGranted handles, so coming back from the
                // unknown-sources screen retries the install.
                ActivityUtils.startActivityForResultSafely(this, 4, IntentFactory.installUnknownAppsIntent(), null)
                return true
            }

            5 -> {
                // data must be a non-null Int, or the cast throws; 2 opens settings and any other
                // value exits the app.
                if (data as Int == 2) {
                    startActivitySafely(SettingsIntents.appDetailsIntent(this))
                } else {
                    VpnUtils.exitApp(this)
                }
                return true
            }

            8 -> {
                showRetryDialog()
                return true
            }

            2, 3 -> {
                // data must be a CheckResponse or null; the apply result is passed back to handle
                // as consumed.
                return AppUpdater.apply(
                    this, data as CheckResponse?, true
                )
            }
            else -> return false
        }
    }

    /**
     * Calls ApiClient.logoffDevice; when the call succeeds, or ends with code 800 or 808,
     * initRouter rebuilds the primary stack.
     */
    private fun showRetryDialog() {
        ApiClient.logoffDevice(object : NetResultHandler<Unit>() {
            override fun dispatch(code: Int, message: String, content: Unit?): Boolean {
                // Any other code goes to the base handler's dispatch, and its result is returned
                // unchanged.
                if (code == 800 || code == 808) {
                    initRouter()
                } else return super.dispatch(code, message, content)
                return true
            }

            override fun onSuccess(message: String, content: Unit?): Boolean {
                initRouter()
                return true
            }
        })
    }
}
