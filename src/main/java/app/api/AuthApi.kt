package app.api

import com.xc.nsla.model.User
import com.xc.nsla.net.WebResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sign-in service: the SMS captcha and the login that checks it. Both run before any user exists,
 * so no token header is present.
 */
interface AuthApi {
    @POST("xcvpn-auth/sms/captcha")
    fun captcha(
        @Body params: Map<String, String>
    ): Call<WebResult<Unit>>

    @POST("xcvpn-auth/login")
    fun login(
        @Body params: Map<String, String>
    ): Call<WebResult<User>>
}
