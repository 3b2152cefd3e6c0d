/*
 * Checks the two JSON paths the app uses: JacksonCodec writes a number as its bare text and reads
 * it back, and round-trips a User as JSON, while Jackson.Default reads a server envelope whose
 * keys differ from the field names into a nested generic type.
 */
package com.fasterxml.jackson

import com.xc.nsla.model.User
import com.xc.nsla.model.VpnSub
import com.xc.nsla.net.PageResult
import com.xc.nsla.net.WebResult
import kotlinx.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JacksonCodecTest {
    @Test
    fun codecKeepsPrimitivesAsTextAndObjectsAsJson() {
        assertEquals("42", String(JacksonCodec.encode(42)!!, Charsets.UTF_8))
        assertEquals(42, JacksonCodec.decode<Int>("42".toByteArray(), Int::class.javaObjectType))
        // Text that is not a number comes back as null rather than throwing.
        assertNull(JacksonCodec.decode<Int>("4x".toByteArray(), Int::class.javaObjectType))
        val user = User().apply { code = "U1"; expiration = 5L }
        val back = JacksonCodec.decode<User>(JacksonCodec.encode(user)!!, User::class.java)!!
        assertEquals("U1", back.code)
        assertEquals(5L, back.expiration)
    }

    @Test
    fun envelopeTakesErrorAliasAndTypedPage() {
        // The anonymous TypeToken subclass keeps the full nested type, so each list entry is read
        // as a VpnSub.
        val type = object : TypeToken<WebResult<PageResult<VpnSub>>>() {}.type
        // The extra "more" key must not make the read fail.
        val result = Jackson.Default.fromJson<WebResult<PageResult<VpnSub>>>(
            """{"status":805,"error":"full","content":{"total":1,"list":[{"code":"M","num":30}]},"more":1}""", type)!!
        assertEquals(805, result.code)
        assertEquals("full", result.message)
        assertEquals(30, result.content!!.objects[0].days)
    }
}
