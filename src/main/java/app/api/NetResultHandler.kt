/*
 * Turns a WebResult from a call into either a success callback or user feedback. handle casts the
 * raw data, and handleResult checks the code against successCode. Anything else goes through
 * dispatch to handleCode, which maps known codes to dialogs or a toast. Only the network, 404,
 * unavailable, unreachable and fallback branches honour isSilent. Codes -700, 800, 801 and 808
 * always show UI, and every branch returns true.
 */
package app.api

import app.retrofit.ResultHandlerBase
import app.text.Messages
import app.ui.DialogHelper
import app.ui.showSessionExpiredToast
import com.xc.nsla.net.WebResult
import okhttp3.ResponseBody

/**
 * successCode defaults to 0. Subclasses whose server reports success differently pass their own
 * value.
 */
abstract class NetResultHandler<T>(
    private val successCode: Int = 0,
    private val silent: Boolean = false,
) : ResultHandlerBase<WebResult<T>>() {

    /**
     * The body argument is not read by any branch here; dispatch always passes null for it.
     */
    override fun handleCode(code: Int, message: String, body: ResponseBody?): Boolean = when (code) {
        // No result was received
        -361435531 -> {
            if (!isSilent) {
                DialogHelper.showTextDialogSimple(Messages.resolveMessage(message) { "网络异常，请稍后重试" })
            }
            true
        }

        -700 -> {
            // The session-expired toast ignores isSilent.
            showSessionExpiredToast(message)
            true
        }

        404 -> {
            if (!isSilent) {
                DialogHelper.showCustomDialog(
                    10,
                    null,
                    DialogHelper.buildAlignedText(
                        "404 未知原因故障",
                        "十分抱歉！由于未知原因导致加速服务无法使用，建议重新启动程序；如果该问题重复出现，请联系我们的客服。",
                    ),
                    positiveText = "联系客服",
                    negativeText = "关闭提示",
                    cancelable = true,
                )
            }
            true
        }

        // The 800, 801 and 808 dialogs are shown even for silent handlers.
        800 -> {
            DialogHelper.showFunctionDialog(
                0,
                null,
                DialogHelper.buildAlignedText("提示", "当前用户不存在，请联系我们的客服。"),
            )
            true
        }

        801 -> {
            DialogHelper.showFunctionDialog(
                0,
                null,
                DialogHelper.buildAlignedText("提示", "账号或验证码错误，请您稍后重试。"),
            )
            true
        }

        808 -> {
            DialogHelper.showFunctionDialog(
                0,
                null,
                DialogHelper.buildAlignedText("提示", "当前用户已被停用，请联系我们的客服。"),
            )
            true
        }

        // Service temporarily unavailable
        215882387 -> {
            if (!isSilent) {
                DialogHelper.showTextDialogSimple(Messages.resolveMessage(message) { "暂时无法连接，请稍后重试" })
            }
            true
        }

        // Network unreachable
        1077989620 -> {
            if (!isSilent) {
                DialogHelper.showTextDialogSimple(Messages.resolveMessage(message) { "网络不通，请检查网络" })
            }
            true
        }

        // This code is consumed with no UI at all.
        1668699439 -> true

        else -> {
            // Unknown codes show the server message only when Messages.isValidMessage accepts it;
            // otherwise nothing is shown.
            if (!isSilent && Messages.isValidMessage(message)) {
                DialogHelper.showTextDialogSimple(message)
            }
            true
        }
    }

    override fun handle(message: String, data: Any?): Boolean {
        // Only the WebResult type is checked at runtime, since T is erased. Null passes through,
        // and non-null data of another type throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val result = data as WebResult<T>?
        return handleResult(message, result)
    }

    /**
     * Override hook for subclasses that need content for error codes; the default drops it and
     * uses handleCode.
     */
    protected open fun dispatch(code: Int, message: String, content: T?): Boolean {
        return handleCode(code, message, null)
    }

    protected open fun handleResult(message: String, result: WebResult<T>?): Boolean {
        // A null result takes the same code as the first handleCode branch. For example, a null
        // result with message "timeout" shows the network-error dialog unless the handler is
        // silent.
        val code = result?.code ?: -361435531
        // The server's message wins over the one passed in by the caller.
        val safeMessage = result?.message ?: message
        // For example, with successCode 200, a result with code 0 is treated as an error and falls
        // to the else branch of handleCode.
        if (code == successCode) {
            return onSuccess(safeMessage, result?.content)
        }
        return dispatch(code, safeMessage, result?.content)
    }

    protected abstract fun onSuccess(message: String, content: T?): Boolean

    /**
     * Open so subclasses can decide silence at call time instead of using the constructor flag.
     */
    protected open val isSilent: Boolean
        get() = silent
}
