package app.api

import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 * Settings of the app's HTTP client (see NetworkHelper.configureClient). Timeouts and the
 * keep-alive duration are in seconds. A null [protocol] (the cookie jar) means no cookies.
 * The debug proxy is used only when [enableDebugHttp] is set.
 */
class ClientOptions(
    val timeout: Long = 30L,
    val protocol: CookieJar? = null,
    val retryOnConnectionFailure: Boolean = true,
    val maxIdleConnections: Int = 5,
    val keepAliveDuration: Long = 300L,
    val cache: Cache? = null,
    val checkNetwork: Boolean = true,
    val enableLogging: Boolean = true,
    val extraInterceptors: Array<Interceptor> = emptyArray(),
    val enableGzip: Boolean = true,
    val enableDebugHttp: Boolean = false,
    val debugHost: String? = null,
    val debugTag: String? = null,
    val debugPort: Int = 0,
    val trackLoading: Boolean = true,
)
