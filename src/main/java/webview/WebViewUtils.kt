/*
 * Helpers for a WebView that step back in history, remove a few named JavaScript interfaces, and
 * load navigations in place when they target network URLs.
 */
package webview

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView

internal object WebViewUtils {

    private val tag by lazy { "WebViewUtils" }
    private val cookieManager by lazy { CookieManager.getInstance() }
    private val cookieSyncManager by lazy { CookieSyncManager.getInstance() }

    /**
     * Returns whether a back step was possible, so callers can fall back to their own handling
     * when it is false.
     */
    fun goBackIfPossible(view: WebView): Boolean {
        val result = view.canGoBack()
        if (result) view.goBack()
        return result
    }

    fun clearJsBridges(view: WebView): WebView {
        view.removeJavascriptInterface("searchBoxJavaBridge_")
        view.removeJavascriptInterface("accessibility")
        view.removeJavascriptInterface("accessibilityTraversal")
        return view
    }

    fun loadNetworkRequest(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Only GET requests to network URLs are loaded here, with their headers; anything else
        // returns false so the WebView handles it.
        return if (URLUtil.isNetworkUrl(url) && request.method.equals("get", ignoreCase = true)) {
            view.loadUrl(url, request.requestHeaders)
            true
        } else {
            false
        }
    }

    fun loadNetworkUrl(view: WebView, url: String): Boolean {
        return if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url)
            true
        } else {
            false
        }
    }
}
