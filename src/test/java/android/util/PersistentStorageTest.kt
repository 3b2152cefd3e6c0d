package android.util

import android.app.Application
import com.fasterxml.jackson.JacksonCodec
import com.tencent.mmkv.a_2
import com.tencent.mmkv.e_2
import com.xc.nsla.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersistentStorageTest {
    @Test
    fun valuesSurviveAppRestart() {
        val app = RuntimeEnvironment.getApplication()
        PersistentStorage.installCodec(JacksonCodec)
        e_2.e(app)
        CachedStorage.set("KEY_LAST_CHECK_TIME", 1234L)
        a_2.put("KEY_CURRENT_USER", User().apply { code = "U1" })
        a_2.put("KEY_APP_AGREED", true)

        // Restart: the memory cache is dropped (as on terminate) and the store is opened again.
        CachedStorage.clearAll()
        e_2.e(app)

        assertEquals(1234L, (CachedStorage.getObjectOrLoad("KEY_LAST_CHECK_TIME", Long::class.javaObjectType) as Number).toLong())
        assertEquals("U1", a_2.get<User>("KEY_CURRENT_USER", User::class.java)!!.code)
        assertTrue(a_2.getOrDefault("KEY_APP_AGREED", Boolean::class.javaObjectType, false))
        a_2.remove("KEY_APP_AGREED")
        assertFalse(a_2.getOrDefault("KEY_APP_AGREED", Boolean::class.javaObjectType, false))
    }
}
