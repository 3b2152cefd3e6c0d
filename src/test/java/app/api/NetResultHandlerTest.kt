/*
 * Checks how NetResultHandler routes a result. handle(message, envelope) calls onSuccess with the
 * envelope's content when the envelope's code equals the success code the handler was built with.
 * The other codes in the test, and a missing envelope, go to dispatch instead. Recorder captures
 * both paths: the dispatched codes in order, and the content onSuccess last saw.
 */
package app.api

import android.app.Application
import com.xc.nsla.net.WebResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetResultHandlerTest {
    /**
     * Recorder overrides dispatch but still calls super, so the test sees which codes arrived
     * without changing what the base class does with them.
     */
    private class Recorder(successCode: Int) : NetResultHandler<String>(successCode) {
        val codes = mutableListOf<Int>()
        var success: String? = null

        override fun onSuccess(message: String, content: String?): Boolean {
            success = content
            return true
        }

        override fun dispatch(code: Int, message: String, content: String?): Boolean {
            codes += code
            return super.dispatch(code, message, content)
        }
    }

    @Test
    fun successCodeSelectsOnSuccessAndEveryOtherCodeIsDispatched() {
        val handler = Recorder(0)
        assertTrue(handler.handle("OK", WebResult(0, "", "paid")))
        assertEquals("paid", handler.success)
        assertTrue(handler.handle("OK", WebResult<String>(805, "full", null)))
        assertTrue(handler.handle("OK", WebResult<String>(800, "", null)))
        // No envelope at all counts as the no-result code.
        assertTrue(handler.handle("OK", null))
        assertEquals(listOf(805, 800, -361435531), handler.codes)

        // With 200 as the success code, an envelope coded 0 is no success: onSuccess is never
        // called and 0 goes to dispatch.
        val custom = Recorder(200)
        custom.handle("OK", WebResult(0, "", "ignored"))
        assertNull(custom.success)
        assertEquals(listOf(0), custom.codes)
    }
}
