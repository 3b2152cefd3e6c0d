/*
 * Builds the one Retrofit setup for VpnApi and registers it with ServiceRegistry when this object
 * is first used. The init block creates two socket factories that wrap the platform defaults and
 * pass every socket they create to VPNService.protectTcpSocket. It then puts those factories on an
 * OkHttp client that keeps no idle connections. A network interceptor on that client adds the
 * current user's token header. Retrofit is given that client, a Jackson converter and a
 * main-thread callback executor, so every VpnApi call goes through these sockets and this
 * interceptor.
 */
package app.api

import app.context.ApplicationHolder
import android.os.Handler
import android.os.Looper
import app.retrofit.ServiceCall
import app.retrofit.ServiceRegistry
import com.fasterxml.jackson.JacksonConverterFactory
import com.xc.nsla.AppConfigs
import com.xc.nsla.vpn.VPNService
import http.HttpClients
import http.RequestBuilders.proceedUnchanged
import http.RequestBuilders.proceedWith
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object ApiServiceFactory : ServiceCall<VpnApi>(VpnApi::class.java) {

    /**
     * A getter rather than a stored value, so ApplicationHolder is read each time a socket is
     * created, not once during init.
     */
    private val application get() = ApplicationHolder.getApplication()

    /**
     * Runs once, on first access to the object; everything built here is captured by the
     * registration lambda at the end.
     */
    init {
        val socketFactory = object : SocketFactory() {
            // All socket creation is delegated to the platform default factory; this wrapper only
            // adds the protect step afterwards.
            private val defaultFactory: SocketFactory = SocketFactory.getDefault()

            override fun createSocket(): Socket {
                // OkHttp builds plain connections through this no-argument variant and connects
                // the socket itself later.
                val s = defaultFactory.createSocket()
                // Binding to port 0 asks the system for any free local port, so the socket is
                // bound but not yet connected when it is protected.
                s.bind(InetSocketAddress(0))
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(host: String, port: Int): Socket {
                // Unlike the no-argument variant, this socket is already connected by the delegate
                // before protectTcpSocket sees it.
                val s = defaultFactory.createSocket(host, port)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(
                host: String,
                port: Int,
                localHost: InetAddress,
                localPort: Int
            ): Socket {
                val s = defaultFactory.createSocket(host, port, localHost, localPort)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(host: InetAddress, port: Int): Socket {
                val s = defaultFactory.createSocket(host, port)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(
                address: InetAddress,
                port: Int,
                localAddress: InetAddress,
                localPort: Int
            ): Socket {
                val s = defaultFactory.createSocket(address, port, localAddress, localPort)
                VPNService.protectTcpSocket(application, s)
                return s
            }
        }
        val sslSocketFactory = object : SSLSocketFactory() {
            // The platform default is cast because SSLSocketFactory.getDefault returns the base
            // SocketFactory type.
            private val defaultFactory: SSLSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory

            // OkHttp layers TLS through this variant over a plain socket from the factory above,
            // so both the raw socket and the TLS wrapper are passed to protectTcpSocket.
            override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
                val s = defaultFactory.createSocket(socket, host, port, autoClose)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            // Cipher suite choices come straight from the platform default; this wrapper changes
            // none of them.
            override fun getDefaultCipherSuites(): Array<String> = defaultFactory.defaultCipherSuites

            override fun getSupportedCipherSuites(): Array<String> = defaultFactory.supportedCipherSuites

            override fun createSocket(): Socket {
                val s = defaultFactory.createSocket()
                s.bind(InetSocketAddress(0))
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(host: String, port: Int): Socket {
                val s = defaultFactory.createSocket(host, port)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(
                host: String,
                port: Int,
                localHost: InetAddress,
                localPort: Int
            ): Socket {
                val s = defaultFactory.createSocket(host, port, localHost, localPort)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(host: InetAddress, port: Int): Socket {
                val s = defaultFactory.createSocket(host, port)
                VPNService.protectTcpSocket(application, s)
                return s
            }

            override fun createSocket(
                address: InetAddress,
                port: Int,
                localAddress: InetAddress,
                localPort: Int
            ): Socket {
                val s = defaultFactory.createSocket(address, port, localAddress, localPort)
                VPNService.protectTcpSocket(application, s)
                return s
            }
        }
        // newBuilder derives from the shared HttpClients client. ConnectionPool(0, 1 ms) keeps no
        // idle connections, so each request opens a new connection through the factories above.
        val httpClient = HttpClients.okHttpClient.newBuilder()
            .connectionPool(ConnectionPool(0, 1L, TimeUnit.MILLISECONDS))
            .socketFactory(socketFactory)
            .sslSocketFactory(sslSocketFactory, defaultTrustManager())
            .addNetworkInterceptor(Interceptor { chain ->
                val user = AppConfigs.currentUser
                // The token is read per request, so a login or logout takes effect on the next
                // call without rebuilding the client.
                val token = user?.token

                // isBlank already covers the empty string, so a token of "" or "   " goes out with
                // no header at all.
                if (user == null || token.isNullOrEmpty() || token.isBlank()) {
                    proceedUnchanged(chain)
                } else {
                    proceedWith(chain) {
                        // user.header supplies the header name and user.token its value. A network
                        // interceptor runs for each network request, including redirect
                        // follow-ups.
                        it.header(user.header, user.token)
                    }
                }
            })
            .build()

        // serviceClass is VpnApi, passed to the ServiceCall constructor above.
        ServiceRegistry.register(arrayOf<Class<*>>(serviceClass)) {
            // The system property "nsla.api.base" overrides the built-in base URL; relative paths
            // in VpnApi resolve against it.
            baseUrl(System.getProperty("nsla.api.base") ?: "https://login.example/")
            client(httpClient)
            addConverterFactory(JacksonConverterFactory())
            // Results reach the handlers on the main thread, as Retrofit does by itself on a device.
            callbackExecutor { command -> Handler(Looper.getMainLooper()).post(command) }
        }
    }

    /**
     * OkHttp's sslSocketFactory overload needs an explicit X509TrustManager; this supplies the
     * platform's default one.
     */
    private fun defaultTrustManager(): X509TrustManager {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // In JSSE, a null KeyStore makes the factory use the system's default trust store.
        tmf.init(null as KeyStore?)
        // first() throws NoSuchElementException if the platform offers no X509TrustManager, which
        // would make the init block fail.
        return tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
