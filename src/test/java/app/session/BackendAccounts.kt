package app.session

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.User
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn

/** Signs devices in at the backend stand-in, through its own API, as the login screen would. */
object BackendAccounts {

    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /** Signs [phone] in on this device and stores the user. */
    fun signIn(phone: String, expiration: Long?): User {
        val login = login(phone, mapOf("deviceCode" to AppConfigs.fingerprint))
        val user = mapper.treeToValue(login.get("content"), User::class.java)
        // The stand-in grants time only through orders and trials; a test sets it directly.
        val accounts = ReflectionHelpers.getField<Map<String, Any>>(BackendStandIn.start(), "accountsByCode")
        ReflectionHelpers.setField(accounts.getValue(user.code), "expiration", expiration)
        AppConfigs.setCurrentUser(user)
        return user
    }

    /** Signs [phone] in on another device. */
    fun signInElsewhere(phone: String, device: String) {
        login(phone, mapOf("deviceCode" to device, "deviceName" to device))
    }

    private fun login(phone: String, device: Map<String, String>): JsonNode {
        post("xcvpn-auth/sms/captcha", mapOf("phoneNumber" to phone, "appCode" to "AC003"))
        val code = BackendStandIn.start().lastCaptcha(phone)!!
        return post("xcvpn-auth/login", mapOf("phoneNumber" to phone, "code" to code, "appCode" to "AC003") + device)
    }

    fun post(path: String, body: Map<String, String>, token: String? = null): JsonNode {
        val request = Request.Builder().url(BackendStandIn.start().baseUrl + path)
            .post(mapper.writeValueAsString(body).toRequestBody("application/json".toMediaType()))
        if (token != null) request.header(BackendStandIn.TOKEN_HEADER, token)
        OkHttpClient().newCall(request.build()).execute().use { response ->
            return mapper.readTree(response.body!!.string())
        }
    }
}
