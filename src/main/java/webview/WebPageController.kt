/*
 * Shows one web page under a fixed title. buildLayout creates, configures and loads the WebView,
 * then stores it in the field that isBackHandled reads.
 */
package webview

import android.webkit.WebView
import android.widget.FrameLayout
import app.splash.TextBaseController
import app.tabs.PagerContainerLayout

/**
 * A titled screen that shows one web page. Back first steps through the page's history.
 */
open class WebPageController(private val title: String, private val url: String) : TextBaseController() {
    private var webView: WebView? = null

    override val isBackHandled: Boolean
        get() {
            val view = webView
            // Before the layout is built the field is null, so Back goes straight to the
            // superclass; when goBackIfPossible reports true, the superclass is not asked.
            return (view != null && WebViewUtils.goBackIfPossible(view)) || super.isBackHandled
        }

    override fun getTitleText(): CharSequence = title

    override fun buildLayout(layout: PagerContainerLayout) {
        val webView = WebView(layout.context)
        webView.webViewClient = LoadingTrackingClient
        webView.webChromeClient = SimpleWebChromeClient
        WebViewUtils.clearJsBridges(webView)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
        layout.addView(webView, FrameLayout.LayoutParams(-1, -1))
        this.webView = webView
    }
}
