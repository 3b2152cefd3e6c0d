/*
 * Chrome client that logs page console output and JavaScript alert, confirm and prompt calls
 * through Logger2, then leaves the handling to the default WebChromeClient. Each instance gets a
 * tag from ClassTagUtil on first use. The shared companion instance uses a fixed tag instead.
 */
package webview

import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.support.Logger2
import util.ClassTagUtil

internal open class SimpleWebChromeClient : WebChromeClient() {

    /**
     * Computed on first use and then kept for the life of the instance.
     */
    protected open val logTag: String by lazy { ClassTagUtil.tagOf(this) }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = "file: ${consoleMessage.sourceId()}, line: ${consoleMessage.lineNumber()}, message: ${consoleMessage.message()}"

        // Console levels map onto logger levels: TIP and LOG both go to info, and a missing level
        // also goes to info.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> Logger2.debug(logTag, message)
            ConsoleMessage.MessageLevel.ERROR -> Logger2.error(logTag, message)
            ConsoleMessage.MessageLevel.WARNING -> Logger2.warn(logTag, message)
            ConsoleMessage.MessageLevel.TIP, ConsoleMessage.MessageLevel.LOG -> Logger2.info(logTag, message)
            null -> Logger2.info(logTag, message)
        }
        // The superclass result is returned, so logging does not change whether the message counts
        // as handled.
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger2.verbose(logTag, "onJsAlert:" + url + " " + message)
        return super.onJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger2.verbose(logTag, "onJsAlert:" + url + " " + message)
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        Logger2.verbose(logTag, "onJsAlert:" + url + " " + message + " " + defaultValue)
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    /**
     * The companion works as a ready-made shared client and replaces the lazy tag with a constant.
     */
    companion object : SimpleWebChromeClient() {
        private val TAG = "SimpleWebChromeClient"

        override val logTag: String
            get() = TAG
    }
}
