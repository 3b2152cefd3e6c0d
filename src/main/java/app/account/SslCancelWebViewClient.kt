/*
 * Cancels the load on any SSL certificate error and otherwise keeps LoadingTrackingClient's
 * behaviour.
 */
package app.account

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import webview.LoadingTrackingClient

internal class SslCancelWebViewClient : LoadingTrackingClient() {
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }
}
