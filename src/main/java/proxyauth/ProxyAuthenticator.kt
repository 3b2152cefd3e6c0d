/*
 * Answers HTTP authentication challenges by asking java.net.Authenticator for credentials and
 * returning a copy of the request with a Basic credential header. A 407 response is treated as a
 * proxy challenge and any other response as a server challenge. That choice sets the host, port,
 * requestor type and header name. Null means no credential could be produced.
 */
package proxyauth

import network.ChallengeHandler
import network.Credentials
import network.HostResolver
import network.RequestInfo
import network.RequestUrl
import network.ResponseInfo
import network.Route
import text.StringUtils
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.Proxy

class ProxyAuthenticator(
    private val dns: HostResolver = HostResolver.SYSTEM
) : ChallengeHandler {

    override fun authenticate(route: Route?, response: ResponseInfo): RequestInfo? {
        val challenges = response.challenges()
        val request = response.request()
        val url = request.url()
        // 407 is Proxy Authentication Required; any other code is handled as a server challenge.
        val isProxy = response.code() == 407
        val proxy = route?.proxy() ?: Proxy.NO_PROXY

        for (challenge in challenges) {
            // Only challenges matched to Basic are answered; the others are skipped in order.
            if (!StringUtils.equalsIgnoreCase("Basic", challenge.scheme(), true)) {
                continue
            }

            // The route's address resolver is used before the one given to the constructor.
            val addressDns = route?.address()?.dns() ?: dns
            val auth = if (isProxy) {
                // The proxy's own host name and port identify who is asking for credentials.
                val socketAddress = proxy.address() as InetSocketAddress
                Authenticator.requestPasswordAuthentication(
                    socketAddress.hostName,
                    proxy.toInetAddress(url, addressDns),
                    socketAddress.port, url.protocol(), challenge.realm(),
                    challenge.scheme(), url.toUrl(), Authenticator.RequestorType.PROXY
                )
            } else {
                Authenticator.requestPasswordAuthentication(
                    url.host(), proxy.toInetAddress(url, addressDns),
                    url.port(), url.protocol(), challenge.realm(),
                    challenge.scheme(), url.toUrl(), Authenticator.RequestorType.SERVER
                )
            }

            // Authenticator returns null when no default is installed or it declines; the next
            // challenge is then tried.
            if (auth == null) {
                continue
            }

            // The credential is encoded with the charset the challenge names.
            val credential = Credentials.basic(
                auth.userName, String(auth.password), challenge.charset()
            )
            val authHeader = if (isProxy) {
                "Proxy-Authorization"
            } else {
                "Authorization"
            }
            // The first challenge that yields credentials decides the returned request.
            return request.newBuilder().header(authHeader, credential).build()
        }

        // Null when no Basic challenge produced credentials.
        return null
    }

    private fun Proxy.toInetAddress(url: RequestUrl, dns: HostResolver) = when (type()) {
        // A direct connection resolves the URL host and takes its first address; a proxy uses the
        // address in its socket address.
        Proxy.Type.DIRECT -> dns.lookup(url.host()).first()
        else -> (address() as InetSocketAddress).address
    }
}
