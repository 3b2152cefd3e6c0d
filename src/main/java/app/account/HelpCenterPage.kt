/*
 * Shows a help page in a WebView that fills the container below the status bar. buildLayout wires
 * SSL-cancelling and title-mirroring clients, enables JavaScript, loads a fixed URL and then
 * stores the view. isBackHandled reads that stored view, so back first walks the WebView history.
 * It falls back to the base controller only when there is nothing to go back to or no view exists
 * yet.
 */
package app.account

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import app.splash.TextBaseController
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import app.ui2.wrapWithTheme
import app.screen.ScreenUtil
import util.PathResolver
import webview.SimpleWebChromeClient
import webview.WebViewUtils

class HelpCenterPage : TextBaseController() {
    private val title = "帮助中心"
    private var webView: WebView? = null

    override val isBackHandled: Boolean
        get() {
            val view = webView
            if (view != null && WebViewUtils.goBackIfPossible(view)) return true
            return super.isBackHandled
        }

    override fun getTitleText(): String = title

    override fun buildLayout(container: PagerContainerLayout) {
        val webView = V@{
            val browser = ViewFactories.webViewFactory().invoke(wrapWithTheme(LayoutHelper.getContext(container), 0))
            LayoutHelper.addView(container, browser, browser.layoutParams)
            browser
        }()
        webView.webViewClient = SslCancelWebViewClient()
        webView.webChromeClient = object : SimpleWebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // The callback's title argument is ignored; view.title is passed to resolveTitle
                // along with a default-name lambda.
                this@HelpCenterPage.getTextView()?.text = PathResolver.resolveTitle(view.title, { "帮助中心" })
            }
        }
        WebViewUtils.clearJsBridges(webView)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // Every load comes from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.loadUrl("https://login.example/helpcenter/#/android/network")

        webView.layoutParams = FrameLayout.LayoutParams(-1, -1).also {
            it.topMargin = ScreenUtil.getStatusBarHeight()
        }
        // Stored last, so isBackHandled sees null until the view is fully set up.
        this.webView = webView
    }
}
