package app.items

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.os.ToastHelper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.update.AppUpdater
import androidx.update.CheckResponse
import app.input.SpanBuilder
import app.tabs.BaseLinearLayout
import app.tabs.ViewFactories
import app.util.Dimens

/**
 * The update dialog shown by MainActivity for a new or forced update. "立即更新" reports action 5
 * and the other button action 3 to ToastHelper.sendMessage, with id 3 for a forced update (MainActivity applies
 * it, or exits) and id 2 otherwise. A declined optional update is not offered again by the
 * automatic check. While a forced update downloads, the dialog stays and shows the progress.
 */
class UpdateController : BaseItem() {

    var response: CheckResponse? = null

    /** 强制更新 */
    var isBusy: Boolean = false

    private var positiveButton: TextView? = null

    private val progressCallback = Handler.Callback { msg -> showProgress(msg) }

    private fun performAction(action: Int, button: Int) {
        if (action == 5 && isBusy) {
            // A forced update keeps the dialog up until the download ends.
            positiveButton?.text = "正在下载..."
        } else {
            dismiss()
        }
        if (action == 3 && !isBusy) {
            response?.let { AppUpdater.ignoredVersionCode = it.versionCode }
        }
        ToastHelper.defaultInstance.sendMessage(action, if (isBusy) 3 else 2, button, response)
    }

    private fun showProgress(msg: Message): Boolean {
        when (msg.what) {
            AppUpdater.MSG_START_DOWNLOADING_APK,
            AppUpdater.MSG_UPDATE_DOWNLOADING_PROGRESS -> positiveButton?.text = "正在下载 ${msg.arg1}%"
            AppUpdater.MSG_FINISH_DOWNLOADING_APK ->
                positiveButton?.text = if (msg.arg1 == 1) "立即安装" else "重新下载"
        }
        return false
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        AppUpdater.attach(progressCallback)
    }

    override fun onDetach(view: View) {
        AppUpdater.detach(progressCallback)
        super.onDetach(view)
    }

    override fun onBackPressed(): Boolean {
        // Back closes only an optional update.
        if (!isBusy) {
            performAction(3, 1)
        }
        return true
    }

    override fun canDismiss(): Boolean {
        return !isBusy
    }

    override fun onButtonClick() {
        performAction(3, 2)
    }

    override fun buildContent(container: BaseLinearLayout) {
        val info = response
        container.addView(TextView(container.context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.BLACK)
            text = SpanBuilder.build {
                append("发现新版本 ${info?.versionName ?: ""}\n")
                size(18, true)
                append(info?.updates ?: "")
                size(14, true)
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = Dimens.dp(20)
        })

        val buttons = LinearLayout(container.context)
        buttons.addView(createButton(buttons, if (isBusy) "退 出" else "以后再说") { performAction(3, 0) })
        positiveButton = createButton(buttons, "立即更新") { performAction(5, 0) }.apply {
            setTypeface(typeface, Typeface.BOLD)
        }
        buttons.addView(positiveButton)
        container.addView(buttons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.dp(50)))
    }

    private fun createButton(row: LinearLayout, label: String, onClick: () -> Unit) = TextView(row.context).apply {
        gravity = Gravity.CENTER
        textSize = 18f
        setTextColor(0xFF9E00B7.toInt())
        text = label
        setOnClickListener { onClick() }
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply { weight = 1f }
    }
}
