package app.ui

import a5.b0_2
import a5.e_2
import a5.n_2
import a5.r_2
import a5.z_2
import android.content.Context
import android.os.Dialogs
import app.api.ClientOptions
import app.api.SkipError
import http.HttpClients
import http.Interceptors
import http.NetworkCheckInterceptor
import app.http.addInterceptors
import app.http.configureSsl
import app.http.enableDebugHttp
import app.support.tryApply
import com.xc.nsla.net.WebResult
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import retrofit2.Invocation

/**
 * Timeouts use seconds. clientSettings.timeout feeds three of the builder settings.
 */
fun Context.configureClient(
    clientSettings: ClientOptions,
    chainBlock: ((z_2.a_2) -> Unit)? = null
) {
    HttpClients.configure { builder: z_2.a_2 ->
        val unit = TimeUnit.SECONDS
        builder.R(0L, unit)
        builder.e(clientSettings.timeout, unit)
        builder.T(clientSettings.timeout, unit)
        builder.W(clientSettings.timeout, unit)
        // A null protocol falls back to n_2.b.
        builder.g(clientSettings.protocol ?: n_2.b)
        builder.j(clientSettings.retryOnConnectionFailure)
        builder.S(clientSettings.maxIdleConnections)
        builder.h(clientSettings.keepAliveDuration)
        clientSettings.cache
        // Checks the network connection before anything else
        if (clientSettings.checkNetwork) {
            builder.a(NetworkCheckInterceptor(this@configureClient, true))
        }
        builder.a(Interceptors.headerInterceptor())
        if (clientSettings.enableLogging) {
            builder.b(Interceptors.loggingInterceptor())
        }
        builder.b(Interceptors.responseInterceptor())
        val extraInterceptors = clientSettings.extraInterceptors
        // Extra interceptors are added after the response interceptor and before gzip.
        builder.addInterceptors(*extraInterceptors)
        if (clientSettings.enableGzip) {
            builder.b(Interceptors.gzipInterceptor())
        }
        if (clientSettings.enableDebugHttp) {
            builder.enableDebugHttp(clientSettings.debugHost, clientSettings.debugTag, clientSettings.debugPort)
        }
        if (clientSettings.trackLoading) {
            builder.i(SessionAwareCallback())
        }
        // Hostnames are checked by the platform default verifier.
        builder.configureSsl("TLS", null) { hostname, session ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        // Runs last, so it can override any setting above.
        chainBlock?.tryApply(builder)
    }
}

fun WebResult<*>?.handleResult(
    error: CharSequence? = null,
    successCode: Int = 0,
    silent: Boolean = false,
    block: ((code: Int, message: CharSequence?, content: Any?) -> Boolean)? = null
): Any? {
    // A null result takes the same code as the first network-error case. Unless successCode
    // matches it, a null result toasts as a network error and returns null.
    val code = this?.code ?: -361435531
    val content = this?.content
    if (code == successCode) {
        return content
    }
    val message = this?.message ?: error
    // block is skipped on success. Returning true from it suppresses all default handling.
    if (block == null || !block(code, message, content)) {
        when (code) {
            -361435531, 215882387, 1077989620 -> {
                if (!silent) {
                    toast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
                }
            }
            -700, 800 -> showSessionExpiredToast(message)
            // This code is ignored without any message.
            1668699439 -> {}
            else -> {
                if (!silent && !message.isNullOrBlank()) {
                    toast(message)
                }
            }
        }
    }
    // Every failure returns null, so callers cannot tell a failure from a success whose content is
    // null.
    return null
}

fun showSessionExpiredToast(message: CharSequence?): Boolean {
    return Dialogs.show(
        2,
        message = if (message.isNullOrEmpty()) {
            "\u5e10\u53f7\u767b\u5f55\u8fc7\u671f\u6216\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55"
        } else {
            message
        }
    )
}

class SessionAwareCallback : r_2() {

    // Requests tagged with TRUE or made through a method annotated with SkipError do not drive the loading indicator
    private fun hasSkipErrorAnnotation(request: b0_2): Boolean {
        // A tag of false or no Boolean tag falls back to the annotation check.
        if (request.i(Boolean::class.javaObjectType) != true) {
            val annotation = request.i(Invocation::class.java)?.method()?.getAnnotation(SkipError::class.java)
            if (annotation == null) {
                return false
            }
        }
        return true
    }

    override fun c(call: e_2) {
        if (hasSkipErrorAnnotation(call.d())) return
        hideLoading()
    }

    /**
     * The IOException path also hides the indicator, so it doesn't stay up after a failed call.
     */
    override fun d(call: e_2, exception: IOException) {
        if (hasSkipErrorAnnotation(call.d())) return
        hideLoading()
    }

    override fun e(call: e_2) {
        if (hasSkipErrorAnnotation(call.d())) return
        showLoading()
    }
}
