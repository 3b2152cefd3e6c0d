/*
 * Gathers helpers used across the UI layer: device naming, number and status text, network type
 * detection, LiveData merging, verification-code sending with a button countdown, WeChat
 * registration and app exit. Lazy properties build the device label and the decimal formatters
 * once, on first use. The verification flow goes from sendVerificationCode's success handler into
 * startCountdown, which drives the button's enabled state and label from an int animation.
 * getNetworkType and launchWechat both check AppConfigs.isAppAgreed before reading Wi-Fi details
 * or calling third-party code.
 */
package app.ui

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.PermissionUtils
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.WifiUtils
import android.os.brand
import android.os.exitProcess
import android.os.isMainProcess
import android.os.ToastHelper
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.animation.animateInt
import app.api.ApiClient
import app.api.NetResultHandler
import app.api.NetworkType
import app.input.buildText as buildStyledString
import app.intents.AndroidUtils
import app.intents.IntentUtils
import app.retrofit.cancelOnDestroy
import app.session.ConnectionState
import app.session.SessionManager2
import app.support.tryApply
import app.context.ApplicationHolder
import cellular.CellularUtils
import com.bluelinelabs.conductor.Controller
import com.tencent.bugly.crashReport
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.VpnSub
import device.DeviceIdentifier
import java.text.DecimalFormat
import java.util.Locale
import numberformat.DecimalFormatter
import text.StringUtils
import util.PathResolver

object VpnUtils {

    /**
     * Computed once. For example, brand "xiaomi" and model "M2012" give "XIAOMI (M2012)"; a blank
     * model leaves just "XIAOMI".
     */
    val deviceModel: String by lazy {
        var model: String? = buildString {

            val manufacturer = brand

            if (PathResolver.isNotNullOrEmpty(manufacturer)) {
                append(manufacturer.uppercase(Locale.ROOT))

                val deviceModel = android.os.model

                if (PathResolver.isNotNullOrBlank(deviceModel)) {
                    append(" ($deviceModel)")
                }

            }
        }

        // With no brand the label falls back to the device ID, and a null ID becomes empty so the
        // next check can catch it.
        if (StringUtils.isEmpty(model)) {
            model = DeviceIdentifier.getDeviceId(ApplicationHolder.getApplication())
            if (model == null) {
                model = ""
            }
        }

        // Last resort: the text reads "unknown Android device".
        if (StringUtils.isEmpty(model)) {
            model = "未知安卓设备"
        }

        model!!
    }

    /**
     * The "#" digits are optional, so trailing zeros drop: 2.0 formats as "2" and 2.50 as "2.5".
     */
    val twoDecimalFormat by lazy {
        DecimalFormatter({ DecimalFormat("#.##") })
    }

    val oneDecimalFormat by lazy {
        DecimalFormatter({ DecimalFormat("#.#") })
    }

    // 每次插入空格后显示为 3-4-4 分组
    val phoneNumber by lazy {
        PathResolver.decorateTokens(PathResolver.decorateTokens("13000000000", 7, ' '), 3, ' ')
    }

    /**
     * Built again on each access, so every caller gets its own Intent.
     */
    val dialIntent: Intent
        get() = IntentUtils.dialIntent("13000000000")

    val falseFlag: Boolean by lazy { false }

    // 合并三个 LiveData 的方法（泛型更通用）
    fun <T, U, V, R> combineLiveData(
        liveData1: LiveData<T>,
        liveData2: LiveData<U>,
        liveData3: LiveData<V>,
        combine: (T?, U?, V?) -> R
    ): LiveData<R> {
        // 创建一个中介者，用于监听并合并多个数据源。
        val mediator = MediatorLiveData<R>()

        // 内联三个 LiveData 变化时都触发合并逻辑，并将合并后的结果赋值给 mediator。
        mediator.addSource(liveData1) { t ->
            val combined = combine(t, liveData2.value, liveData3.value)
            // Each emission re-reads the other two sources' current values, so combine gets null
            // for any source that has not yet held a value.
            mediator.value = combined // 当 liveData1 变化时，重新合并数据
        }
        mediator.addSource(liveData2) { u ->
            val combined = combine(liveData1.value, u, liveData3.value)
            mediator.value = combined // 当 liveData2 变化时，重新合并数据
        }
        mediator.addSource(liveData3) { v ->
            val combined = combine(liveData1.value, liveData2.value, v)
            mediator.value = combined // 当 liveData3 变化时，重新合并数据
        }

        return mediator // 返回合并后的结果数据源。
    }

    /**
     * SubscriptionRepository uses the first entry passing this check as the trial subscription.
     */
    fun isStandardSub(vpnSub: VpnSub): Boolean {
        return vpnSub.type == 1
    }

    fun getNetworkType(context: Context): NetworkType {
        val manager = AndroidUtils.getConnectivityManager(context)

        val networkInfo = manager?.activeNetworkInfo

        // A missing or unavailable network gives No. Wi-Fi sets an IP only after the app is agreed
        // and fine location is granted, and a null IP becomes empty. Mobile always sets the
        // cellular IP. Any other type gives Unknown.
        return if (null == networkInfo || !networkInfo.isAvailable) {
            NetworkType.No
        } else {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                NetworkType.Wifi.apply {
                    if (AppConfigs.isAppAgreed) {
                        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            setIpAddress(WifiUtils.getIpAddress(context) ?: "")
                        }
                    }
                }
            } else {
                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    NetworkType.Cellular.apply {
                        setIpAddress(CellularUtils.getIpAddress(context))
                    }
                } else {
                    NetworkType.Unknown
                }
            }
        }
    }

    /** Whether the speed-up session is connected right now. */
    fun isAccelerating(): Boolean = SessionManager2.statusData.value == ConnectionState.Connected

    fun getResultText(result: Boolean): String {
        return if (result) "成功" else "失败"
    }

    /**
     * 1 is pending confirmation, drawn in red; 2 paid; 3 cancelled; 4 failed; any other code gives
     * empty text.
     */
    fun getPayStatusText(status: Int): CharSequence {
        return when (status) {
            1 -> buildStyledString {
                    append("待确认支付")
                    color(Color.RED)
                }
            2 -> "已支付"
            3 -> "已取消"
            4 -> "支付失败"
            else -> ""
        }
    }

    /**
     * 0 not yet used, 1 in use, 2 expired; other codes give empty text.
     */
    fun getSubStatusText(status: Int): String {
        return when (status) {
            0 -> "待使用"
            1 -> "使用中"
            2 -> "已过期"
            else -> ""
        }
    }

    /**
     * For example, 3.456 formats as "3.46" and 3.0 as "3".
     */
    fun formatTwoDecimal(value: Double): String {
        return twoDecimalFormat.format(value)
    }

    fun formatDistance(distance: Double): String {
        // Values at or below 0 or at 10 and above show "none"; 3.46 shows "3.5".
        val distance = if (distance <= 0.0 || distance >= 10.0) "无" else oneDecimalFormat.format(distance)

        return distance
    }

    fun sendVerificationCode(
        controller: Controller,
        sendButton: TextView,
        phoneNumber: String,
        onUpdate: ((i: Int) -> Unit)? = null,
        onComplete: ((ValueAnimator?) -> Unit),
    ) {
        //调用发送验证码接口
        ApiClient.requestCaptcha(
            phone = phoneNumber,
            handler = object : NetResultHandler<Unit>() {
                override fun onSuccess(message: String, data: Unit?): Boolean {
                    DialogHelper.showToast(sendButton.context, "验证码发送成功！")

                    // The send time is stored before the countdown starts, so it is saved even if
                    // the animator is null.
                    AppConfigs.setCaptchaSendTime(System.currentTimeMillis())

                    sendButton.isEnabled = false

                    // 60000 ms gives a 60-second countdown; the button stays disabled until it
                    // reaches 0.
                    val animator = startCountdown(sendButton, 60000, onUpdate)

                    onComplete(animator)

                    return true
                }
            }
        )?.cancelOnDestroy(controller as LifecycleOwner)

    }

    /**
     * Integer division drops the remainder: 1500 ms gives 1 second, and anything under 1000 ms
     * gives 0, so null is returned and nothing animates. Otherwise an int runs from the seconds
     * down to 0 over the full duration. The button is enabled only at 0 and shows the seconds left
     * before that.
     */
    fun startCountdown(receiver: TextView, duration: Long, onUpdate: ((i: Int) -> Unit)?) : ValueAnimator? {

        val durationSeconds = (duration / 1000).toInt()

        if (durationSeconds <= 0) {
            return null
        }

        return animateInt(durationSeconds, 0, onUpdate = { i ->

            val isEnabled = i == 0

            receiver.isEnabled = isEnabled

            val text = if (i > 0) "重获（${i}S）" else "获取验证码"

            receiver.text = text

            onUpdate?.tryApply(i)
        }, duration = duration).apply { start() }
    }


    /**
     * Same timing as startCountdown, but the label comes from textGenerator. The button's enabled
     * state changes only when enableOnFinish is set, and onFinish goes to the animator.
     */
    fun startCountdownWithText(receiver: TextView, duration: Long, textGenerator:((i: Int) -> CharSequence), enableOnFinish: Boolean, onFinish: ((i: Int) -> Unit)?) : ValueAnimator? {

        val durationSeconds = (duration / 1000).toInt()

        if (durationSeconds <= 0) {
            return null
        }

        return animateInt(durationSeconds, 0, onUpdate = { i ->

            val isEnabled =  i == 0

            if (enableOnFinish) {
                receiver.isEnabled = isEnabled
            }

            receiver.text = textGenerator.invoke(i)
        }, duration = duration, onFinish = onFinish).apply { start() }
    }

    /**
     * Skipped until the app is agreed; the WeChat API is registered only in the main process,
     * after crashReport.
     */
    fun launchWechat(context: Context) {
        if (!AppConfigs.isAppAgreed) return
        crashReport(context)
        if (isMainProcess(context)) {
            com.tencent.wechat.WxApiManager.register(context, "YOUR_WECHAT_APP_ID")
        }
    }

    fun showToast(id: Int) {
        ToastHelper.sendNewMessage(14, id, 0)
    }

    /**
     * The session is quit first, then every activity in the task is finished before the process
     * exits.
     */
    fun exitApp(context: Activity) {
        SessionManager2.quitSession()

        context.finishAffinity()

        exitProcess()
    }

}
