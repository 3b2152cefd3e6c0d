package app.retrofit

import app.api.AuthApi
import com.fasterxml.jackson.JacksonConverterFactory
import com.xc.nsla.net.WebResult
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FailingNetworkPathTest {
    @Test
    fun refusedConnectionReachesHandlerAsNetworkUnreachable() {
        // A port that was just free and is now closed: the connection is refused.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        val service = object : ServiceCall<AuthApi>(AuthApi::class.java) {}
        ServiceRegistry.register(arrayOf<Class<*>>(AuthApi::class.java)) {
            baseUrl("http://127.0.0.1:$port/")
            addConverterFactory(JacksonConverterFactory())
        }
        val done = CountDownLatch(1)
        var seen = 0
        service.enqueue(mapOf("phoneNumber" to "13800000000"), { it::captcha },
            object : ResultHandlerBase<WebResult<Unit>>() {
                override fun handleCode(code: Int, message: String, body: ResponseBody?): Boolean {
                    seen = code
                    done.countDown()
                    return true
                }

                override fun handle(message: String, data: Any?): Boolean = false
            })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertEquals(1077989620, seen)
    }
}
