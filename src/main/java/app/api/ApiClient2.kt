/*
 * Builds one HTTP client for the AuthApi service and registers it with ServiceRegistry when the
 * object is first initialised. The client is derived from HttpClients.okHttpClient, keeps no idle
 * connections, and carries a network interceptor that adds the signed-in user's token under that
 * user's own header name. Registration also sets the base URL, a Jackson converter and a
 * main-thread callback executor.
 */
package app.api

import http.HttpClients
import http.RequestBuilders.proceedUnchanged
import http.RequestBuilders.proceedWith
import android.os.Handler
import android.os.Looper
import app.retrofit.ServiceCall
import app.retrofit.ServiceRegistry
import com.fasterxml.jackson.JacksonConverterFactory
import com.xc.nsla.AppConfigs
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.Response

/**
 * API客户端
 */
object ApiClient2 : ServiceCall<AuthApi>(AuthApi::class.java) {

    init {
        // The pool holds zero idle connections with a 1 ms keep-alive, so connections are not
        // reused between requests.
        val builder = HttpClients.okHttpClient
            .newBuilder()
            .connectionPool(ConnectionPool(0, 1L, TimeUnit.MILLISECONDS))
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The user is read on each request, so a changed token applies to the next
                    // request without rebuilding the client.
                    val user = AppConfigs.currentUser
                    if (user == null || user.token.isNullOrBlank()) {
                        // With no user or a blank token, the request is sent without the header.
                        return proceedUnchanged(chain)
                    }
                    // 设置HEADER
                    return proceedWith(chain) { it.header(user.header, user.token) }
                }
            })
            .build()
        ServiceRegistry.register(arrayOf<Class<*>>(serviceClass)) {
            // When the nsla.api.base system property is set, it replaces the default base URL.
            baseUrl(System.getProperty("nsla.api.base") ?: "https://login.service.example/")
            // Despite its name, builder already holds the built client.
            client(builder)
            addConverterFactory(JacksonConverterFactory())
            // Results reach the handlers on the main thread, as Retrofit does by itself on a device.
            callbackExecutor { command -> Handler(Looper.getMainLooper()).post(command) }
        }
    }
}
