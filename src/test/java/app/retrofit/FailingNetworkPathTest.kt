/*
 * Sends a captcha request through ServiceCall, with the client set up by ServiceRegistry, at a
 * local port. It then checks which code reaches the handler when the call fails, in two cases: a
 * port with nothing listening, and a server answering 200 with a body that is not JSON.
 * captchaCode blocks for up to 20 s until handleCode or handle runs, then returns the code
 * handleCode saw.
 */
package app.retrofit

import app.api.AuthApi
import com.fasterxml.jackson.JacksonConverterFactory
import com.sun.net.httpserver.HttpServer
import com.xc.nsla.net.WebResult
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FailingNetworkPathTest {
    /** Asks for a captcha at [port]; the code handleCode is given, or null when handle took a body. */
    private fun captchaCode(port: Int): Int? {
        val service = object : ServiceCall<AuthApi>(AuthApi::class.java) {}
        // Registration is repeated on each call and points AuthApi at this port with a Jackson
        // converter, so each test reaches its own server.
        ServiceRegistry.register(arrayOf<Class<*>>(AuthApi::class.java)) {
            baseUrl("http://127.0.0.1:$port/")
            addConverterFactory(JacksonConverterFactory())
        }
        // Both handle and handleCode count the latch down, so the wait ends on either path; seen
        // stays null if only handle ran.
        val done = CountDownLatch(1)
        var seen: Int? = null
        service.enqueue(mapOf("phoneNumber" to "13800000000"), { it::captcha },
            object : ResultHandlerBase<WebResult<Unit>>() {
                override fun handleCode(code: Int, message: String, body: ResponseBody?): Boolean {
                    seen = code
                    done.countDown()
                    return true
                }

                override fun handle(message: String, data: Any?): Boolean {
                    done.countDown()
                    return true
                }
            })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return seen
    }

    @Test
    fun refusedConnectionReachesHandlerAsNetworkUnreachable() {
        // A port that was just free and is now closed: the connection is refused.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // The refused connection is expected to arrive at handleCode with this code rather than at
        // handle.
        assertEquals(1077989620, captchaCode(port))
    }

    @Test
    fun bodyThatIsNotJsonFailsTheCall() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "not json".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // A body Jackson cannot parse is expected to give the same code that
            // NetResultHandlerTest expects for a missing envelope.
            assertEquals(-361435531, captchaCode(server.address.port))
        } finally {
            server.stop(0)
        }
    }
}
