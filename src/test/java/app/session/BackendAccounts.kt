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

/** Signs a device in at the backend stand-in, as the login screen would, and stores the user. */
object BackendAccounts {

    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun signIn(phone: String, expiration: Long?): User {
        val backend = BackendStandIn.start()
        post(backend, "xcvpn-auth/sms/captcha", """{"phoneNumber":"$phone","appCode":"AC003"}""")
        val code = backend.lastCaptcha(phone)
        val login = post(backend, "xcvpn-auth/login",
            """{"phoneNumber":"$phone","code":"$code","deviceCode":"${AppConfigs.fingerprint}","appCode":"AC003"}""")
        val user = mapper.treeToValue(login.get("content"), User::class.java)
        // The stand-in grants time only through orders and trials; a test sets it directly.
        val accounts = ReflectionHelpers.getField<Map<String, Any>>(backend, "accountsByCode")
        ReflectionHelpers.setField(accounts.getValue(user.code), "expiration", expiration)
        AppConfigs.setCurrentUser(user)
        return user
    }

    private fun post(backend: BackendStandIn, path: String, json: String): JsonNode {
        val request = Request.Builder().url(backend.baseUrl + path)
            .post(json.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { response ->
            return mapper.readTree(response.body!!.string())
        }
    }
}
