/*
 * Sets up the shared OkHttp client from a ClientOptions value and turns WebResult replies into
 * either their content or a toast. configureClient hands HttpClients.configure a block that sets
 * timeouts, cookies, pool and cache, then adds interceptors in a fixed order, then an optional
 * debug proxy and SessionAwareCallback, and runs the caller's chainBlock last. handleResult
 * returns content only when the code matches successCode. On any other code it offers the reply to
 * the caller's block first and falls back to toasts chosen by code. SessionAwareCallback drives
 * DialogHelper's timed indicator at call start, end and failure unless the request opts out.
 */
package app.ui

import android.content.Context
import app.api.ClientOptions
import app.api.SkipError
import app.context.ApplicationHolder
import http.HttpClients
import http.Interceptors
import http.NetworkCheckInterceptor
import app.support.tryApply
import com.xc.nsla.net.WebResult
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Invocation

fun Context.configureClient(
    clientSettings: ClientOptions,
    chainBlock: ((OkHttpClient.Builder) -> Unit)? = null
) {
    HttpClients.configure { builder: OkHttpClient.Builder ->
        val unit = TimeUnit.SECONDS
        // A ping interval of 0 turns OkHttp pings off. All durations here are in seconds, so a
        // timeout of 15 gives 15 s each for connect, read and write.
        builder.pingInterval(0L, unit)
        builder.connectTimeout(clientSettings.timeout, unit)
        builder.readTimeout(clientSettings.timeout, unit)
        builder.writeTimeout(clientSettings.timeout, unit)
        // A null protocol falls back to CookieJar.NO_COOKIES.
        builder.cookieJar(clientSettings.cookieJar ?: CookieJar.NO_COOKIES)
        builder.retryOnConnectionFailure(clientSettings.retryOnConnectionFailure)
        // Idle sockets above maxIdleConnections, or idle longer than keepAliveDuration seconds,
        // are evicted from the pool.
        builder.connectionPool(ConnectionPool(clientSettings.maxIdleConnections, clientSettings.keepAliveDuration, unit))
        builder.cache(clientSettings.cache)
        // Checks the network connection before anything else
        if (clientSettings.checkNetwork) {
            builder.addInterceptor(NetworkCheckInterceptor(this@configureClient, true))
        }
        // Application interceptors run in the order added, so the header interceptor sees only
        // requests that got past the network check.
        builder.addInterceptor(Interceptors.headerInterceptor())
        if (clientSettings.enableLogging) {
            // Network interceptors also run in the order added: logging, then the response
            // interceptor, then each extra one in list order, then gzip, so logging sees the
            // outermost view of the exchange.
            builder.addNetworkInterceptor(Interceptors.loggingInterceptor())
        }
        builder.addNetworkInterceptor(Interceptors.responseInterceptor())
        val extraInterceptors = clientSettings.extraInterceptors
        extraInterceptors.forEach { builder.addNetworkInterceptor(it) }
        if (clientSettings.enableGzip) {
            builder.addNetworkInterceptor(Interceptors.gzipInterceptor())
        }
        if (clientSettings.enableDebugHttp) {
            // Sends all traffic through an HTTP proxy at debugHost:debugPort. The address is
            // created unresolved, so no DNS lookup happens while the client is being built.
            builder.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(clientSettings.debugHost, clientSettings.debugPort)))
        }
        if (clientSettings.trackLoading) {
            // Each configured client gets its own listener instance.
            builder.eventListener(SessionAwareCallback())
        }
        // Hostname checks are delegated to the platform's default HTTPS verifier.
        builder.hostnameVerifier { hostname, session ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        // Runs after everything above, so any builder setting it makes overrides the ones set
        // here.
        chainBlock?.tryApply(builder)
    }
}

/**
 * Returns content only on success and null in every other case. A null receiver gets code
 * -361435531, which lands in the network-error branch below. Example: with the default successCode
 * 0, a reply with code 0 returns its content. Any other code first goes to block, and a true
 * result from block suppresses the built-in handling. message falls back to the error argument
 * when the reply has none.
 */
fun WebResult<*>?.handleResult(
    error: CharSequence? = null,
    successCode: Int = 0,
    silent: Boolean = false,
    block: ((code: Int, message: CharSequence?, content: Any?) -> Boolean)? = null
): Any? {
    val code = this?.code ?: -361435531
    val content = this?.content
    if (code == successCode) {
        return content
    }
    val message = this?.message ?: error
    if (block == null || !block(code, message, content)) {
        // The first group shows a fixed network message unless silent. -700 and 800 show the
        // session toast even when silent. 1668699439 shows nothing. Any other code toasts the
        // message only if it is non-blank and silent is false.
        when (code) {
            -361435531, 215882387, 1077989620 -> {
                if (!silent) {
                    DialogHelper.showToast(ApplicationHolder.getApplication(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
                }
            }
            -700, 800 -> showSessionExpiredToast(message)
            1668699439 -> {}
            else -> {
                if (!silent && !message.isNullOrBlank()) {
                    DialogHelper.showToast(ApplicationHolder.getApplication(), message)
                }
            }
        }
    }
    return null
}

/**
 * Shows the given message, or a fixed text when it is null or empty, and returns whatever
 * DialogHelper.showToast reports.
 */
fun showSessionExpiredToast(message: CharSequence?): Boolean {
    return DialogHelper.showToast(
        ApplicationHolder.getApplication(),
        message = if (message.isNullOrEmpty()) {
            "\u5e10\u53f7\u767b\u5f55\u8fc7\u671f\u6216\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55"
        } else {
            message
        }
    )
}

/**
 * Listens to OkHttp call events. Start calls showTimedAlt, and both normal end and failure call
 * showTimed, so each non-skipped call gets one start signal and one closing signal.
 */
class SessionAwareCallback : EventListener() {

    // Requests tagged with TRUE or made through a method annotated with SkipError do not drive the loading indicator
    private fun hasSkipErrorAnnotation(request: Request): Boolean {
        if (request.tag(Boolean::class.javaObjectType) != true) {
            // Retrofit attaches an Invocation tag to the requests it builds. A request without
            // that tag, or whose method lacks SkipError, gets null here and so returns false.
            val annotation = request.tag(Invocation::class.java)?.method()?.getAnnotation(SkipError::class.java)
            if (annotation == null) {
                return false
            }
        }
        return true
    }

    override fun callEnd(call: Call) {
        if (hasSkipErrorAnnotation(call.request())) return
        DialogHelper.showTimed()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        if (hasSkipErrorAnnotation(call.request())) return
        DialogHelper.showTimed()
    }

    override fun callStart(call: Call) {
        if (hasSkipErrorAnnotation(call.request())) return
        DialogHelper.showTimedAlt()
    }
}
