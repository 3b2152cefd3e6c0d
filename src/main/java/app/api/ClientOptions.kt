package app.api

import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 * Settings for the shared HTTP client that configureClient applies. Times are in seconds.
 * cookieJar is the cookie jar (none when null); the debug fields name an HTTP proxy.
 */
class ClientOptions(
    val timeout: Long = 15,
    val cookieJar: CookieJar? = null,
    val retryOnConnectionFailure: Boolean = true,
    val maxIdleConnections: Int = 5,
    val keepAliveDuration: Long = 300,
    val cache: Cache? = null,
    val checkNetwork: Boolean = true,
    val enableLogging: Boolean = false,
    val extraInterceptors: Array<Interceptor> = emptyArray(),
    val enableGzip: Boolean = false,
    val enableDebugHttp: Boolean = false,
    val debugHost: String = "",
    val debugPort: Int = 0,
    val trackLoading: Boolean = true,
)
