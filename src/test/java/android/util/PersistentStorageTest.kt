/*
 * Writes values through CachedStorage and PersistentStorage, simulates an app restart by clearing
 * the memory cache and opening the MMKV store again, then reads every value back.
 */
package android.util

import android.app.Application
import com.fasterxml.jackson.JacksonCodec
import com.tencent.mmkv.MMKVStore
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
        MMKVStore.initialize(app)
        CachedStorage.set("KEY_LAST_CHECK_TIME", 1234L)
        // A custom object, a Long and a Boolean cover both the cached path and the directly
        // persisted one.
        PersistentStorage.put("KEY_CURRENT_USER", User().apply { code = "U1" })
        PersistentStorage.put("KEY_APP_AGREED", true)

        // Restart: the memory cache is dropped (as on terminate) and the store is opened again.
        CachedStorage.clearAll()
        MMKVStore.initialize(app)

        // The value is read as a Number and converted, so the check does not depend on which boxed
        // type comes back.
        assertEquals(1234L, (CachedStorage.getObjectOrLoad("KEY_LAST_CHECK_TIME", Long::class.javaObjectType) as Number).toLong())
        assertEquals("U1", PersistentStorage.get<User>("KEY_CURRENT_USER", User::class.java)!!.code)
        assertTrue(PersistentStorage.getOrDefault("KEY_APP_AGREED", Boolean::class.javaObjectType, false))
        // Once the key is removed, getOrDefault must fall back to the given false.
        PersistentStorage.remove("KEY_APP_AGREED")
        assertFalse(PersistentStorage.getOrDefault("KEY_APP_AGREED", Boolean::class.javaObjectType, false))
    }
}
