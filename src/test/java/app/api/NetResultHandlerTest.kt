package app.api

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ToastHelper
import com.xc.nsla.net.WebResult
import model.SingleItemState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetResultHandlerTest {
    private val posted = mutableListOf<Pair<Int, Any?>>()
    private val bus = Handler.Callback { msg: Message -> posted += msg.what to msg.obj; true }

    private val handler = object : NetResultHandler<String>() {
        var success: String? = null
        override fun onSuccess(message: String, content: String?): Boolean {
            success = content
            return true
        }
    }

    private fun deliver(block: () -> Unit): Pair<Int, Any?> {
        posted.clear()
        block()
        System.out.println("DEBUG posted=" + posted + " cb=" + ToastHelper.defaultInstance.findCallbacks(bus).size)
        System.out.println("DEBUG pending9=" + ToastHelper.defaultInstance.hasMessages(9) + " pending11=" + ToastHelper.defaultInstance.hasMessages(11) + " main=" + (Looper.myLooper() == Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        return posted.single()
    }

    @Test
    fun codesTakeTheirOwnPaths() {
        ToastHelper.defaultInstance.addCallback(bus)
        assertTrue(handler.handle("OK", WebResult(0, "", "content")))
        assertEquals("content", handler.success)

        val (what, state) = deliver { handler.handle("OK", WebResult<String>(800, "x", null)) }
        assertEquals(9, what)
        assertTrue((state as SingleItemState).message.toString().contains("当前用户不存在"))

        val (noResult, text) = deliver { handler.handle("OK", null) }
        assertEquals(11, noResult)
        assertEquals("网络异常，请稍后重试", text.toString())

        val (refused, refusedText) = deliver { handler.handleCode(1077989620, "", null) }
        assertEquals(11, refused)
        assertEquals("网络不通，请检查网络", refusedText.toString())
    }
}
