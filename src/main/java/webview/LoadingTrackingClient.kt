/*
 * WebView client that records whether a page load is in progress and cancels any page with a
 * certificate error. It hands link navigation to WebViewUtils, which loads network URLs in the
 * same view.
 */
package webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal abstract class LoadingTrackingClient : WebViewClient() {

    private var isLoading: Boolean = false

    override fun onPageFinished(view: WebView?, url: String?) {
        isLoading = false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isLoading = true
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return WebViewUtils.loadNetworkUrl(view, url)
    }

    /**
     * Returning true means the navigation was taken over by loading it here; false lets the
     * WebView handle it itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return WebViewUtils.loadNetworkRequest(view, request)
    }

    companion object : LoadingTrackingClient()
}
