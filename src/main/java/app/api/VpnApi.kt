/*
 * Declares the Retrofit POST endpoints of the API. Bodies are either a string map or a Jackson
 * ObjectNode, and each payload is wrapped in WebResult. Methods that return Call are run by the
 * caller through enqueue or execute. Suspend methods return the WebResult directly and must be
 * called from a coroutine. Relative paths resolve against the base URL set in ApiServiceFactory.
 * getExperience, nullifyOrder, loadUpdate and createOrder carry no @Encrypted marker.
 */
package app.api

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.xc.nsla.model.Device
import com.xc.nsla.model.Metric
import com.xc.nsla.model.Order
import com.xc.nsla.model.RouteFilter
import com.xc.nsla.model.User
import com.xc.nsla.model.VpnSub
import com.xc.nsla.net.PageResult
import com.xc.nsla.net.WebResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface VpnApi {
    /**
     * The v1 logout takes a string map; logoutTerminal below is the v2 endpoint and takes an
     * ObjectNode.
     */
    @Encrypted
    @POST("xcvpn-api/xcuser/terminalLogout")
    fun logoutTerminalV1(
        @Body params: Map<String, String>
    ): Call<WebResult<Unit>>

    /**
     * The payload type is a nullable JsonNode, so callers read fields by name instead of using a
     * model class.
     */
    @Encrypted
    @POST("xcvpn-api/xcuser/v1/replaceMobileEnd")
    fun endReplaceMobile(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    @Encrypted
    @POST("xcvpn-api/xcuser/v2/terminalLogout")
    fun logoutTerminal(
        @Body data: ObjectNode
    ): Call<WebResult<Unit>>

    /**
     * As a suspend function it returns the WebResult itself rather than a Call.
     */
    @Encrypted
    @POST("xcvpn-api/vpn/getRoutebyAppName")
    suspend fun getRouteFilters(
        @Body params: Map<String, String>
    ): WebResult<List<RouteFilter>>

    @POST("xcvpn-api/xcuser/v4/experience")
    fun getExperience(
        @Body params: Map<String, String>
    ): Call<WebResult<User>>

    @Encrypted
    @POST("xcvpn-api/xcuser/v2/userDetail")
    suspend fun getUserDetail(
        @Body params: Map<String, String>
    ): WebResult<User>

    @Encrypted
    @POST("xcvpn-api/order/v2/list")
    fun listOrders(
        @Body params: Map<String, String>
    ): Call<WebResult<PageResult<Order>>>

    @Encrypted
    @POST("xcvpn-api/vpn/v2/serverInfo")
    suspend fun getServerInfo(
        @Body params: Map<String, String>
    ): WebResult<JsonNode?>

    @Encrypted
    @POST("xcvpn-api/vpn/tips")
    suspend fun getTips(
        @Body params: Map<String, String>
    ): WebResult<List<String>>

    /**
     * The body is an ObjectNode, so callers build the JSON themselves.
     */
    @Encrypted
    @POST("xcvpn-api/xcuser/v1/replacelogin")
    fun replaceLogin(
        @Body data: ObjectNode,
    ): Call<WebResult<User>>

    @POST("xcvpn-api/order/v2/nullify")
    fun nullifyOrder(
        @Body params: Map<String, String>
    ): Call<WebResult<Unit>>

    @Encrypted
    @POST("xcvpn-api/vpn/vpnLog")
    suspend fun uploadVpnLog(
        @Body data: ObjectNode
    ): WebResult<Unit>

    @Encrypted
    @POST("xcvpn-api/vpn/v4/sessionBegin")
    suspend fun beginSession(
        @Body data: ObjectNode,
    ): WebResult<Unit>

    /**
     * An absolute URL in the annotation makes Retrofit ignore the base URL. HOST and Port are
     * filled from the path parameters, so the request goes over plain http to the given broker
     * address.
     */
    @Encrypted
    @POST("http://{HOST}:{Port}/xcvpn-broker/xcvpn/clientIp")
    suspend fun getClientIp(
        @Path("HOST") host: String,
        @Path("Port") port: Int,
        @Body params: Map<String, String>
    ): WebResult<JsonNode?>

    @Encrypted
    @POST("xcvpn-api/vpn/speedReport")
    suspend fun reportSpeed(
        @Body params: Map<String, String>
    ): WebResult<Metric>

    @Encrypted
    @POST("xcvpn-api/servicePackage/list")
    suspend fun listServicePackages(
        @Body params: Map<String, String>
    ): WebResult<PageResult<VpnSub>>

    @Encrypted
    @POST("xcvpn-api/xcuser/terminalList")
    fun listTerminals(
        @Body params: Map<String, String>
    ): Call<WebResult<List<Device>>>

    @Encrypted
    @POST("xcvpn-api/order/v2/checkUnPay")
    fun checkUnpaidOrders(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    @Encrypted
    @POST("xcvpn-api/xcuser/v2/logoff")
    fun logoff(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    @Encrypted
    @POST("xcvpn-api/vpn/v4/sessionEnd")
    suspend fun endSession(
        @Body params: Map<String, String>
    ): WebResult<Unit>

    @POST("xcvpn-api/update/v1/load")
    fun loadUpdate(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    @POST("xcvpn-api/pay/checkOrder")
    @Encrypted
    fun checkPayOrder(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    /**
     * The content may be null even on success, so callers must check the Order before using it.
     */
    @POST("xcvpn-api/order/v2/create")
    fun createOrder(
        @Body params: Map<String, String>
    ): Call<WebResult<Order?>>

    @POST("xcvpn-api/xcuser/v1/replaceMobileFirst")
    @Encrypted
    fun replaceMobileFirst(
        @Body params: Map<String, String>
    ): Call<WebResult<JsonNode?>>

    @POST("xcvpn-api/vpn/v2/certificate")
    @Encrypted
    suspend fun getCertificate(
        @Body params: Map<String, String>
    ): WebResult<JsonNode?>
}
