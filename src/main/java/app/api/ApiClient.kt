/*
 * Builds request parameters for each backend call and passes them to one of two service wrappers:
 * ApiClient2 for requestCaptcha and login, and ApiServiceFactory for everything else. Most methods
 * first read the current user's code from AppConfigs and return null, or do nothing, when there is
 * no user. Three calling styles appear. Callback methods call enqueue with a NetResultHandler and
 * return the Call or null. Suspend methods use callSuspend and usually unwrap the result with
 * handleResult. Blocking reporters wrap callSuspend in runBlocking. Bodies are plain string maps,
 * or Jackson object nodes when an array field is added with putArray or a larger record is sent.
 */
package app.api

import android.os.Build
import app.pkg.AppInfo
import app.session.SessionRecord
import app.ui.UserTypes
import app.ui.VpnUtils
import app.ui.handleResult
import util.PathResolver
import com.fasterxml.jackson.Jackson
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.getString
import com.fasterxml.jackson.putArray
import com.fasterxml.jackson.toList
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.Device
import com.xc.nsla.model.Order
import com.xc.nsla.model.Servers
import com.xc.nsla.model.User
import com.xc.nsla.model.VpnSub
import com.xc.nsla.net.PageResult
import com.xc.nsla.net.WebResult
import kotlinx.coroutines.runBlocking
import retrofit2.Call
import retrofit2.Response
import retrofit2.await
import java.util.HashMap

object ApiClient {

    /**
     * Default wrapper, used by every method here except requestCaptcha and login.
     */
    private val serviceCall = ApiServiceFactory
    /**
     * Separate wrapper used only by requestCaptcha and login, the two calls made before a user
     * code exists.
     */
    private val authServiceCall = ApiClient2

    // 获取APP更新信息
    fun fetchAppInfo(): Response<WebResult<JsonNode?>>? {
        // Needs no logged-in user, so it can run before login; the result is returned
        // synchronously from execute rather than through a handler.
        val params = HashMap<String, String>().apply {
            this["platform"] = "1"
            this["appKey"] = "YOUR_APP_KEY"
            this["appCode"] = "AC003"
        }
        return serviceCall.execute(params, { it::loadUpdate })
    }

    // 获取用户信息
    suspend fun fetchCurrentUser(): User? {
        // With no logged-in user, no request is made and null is returned.
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["userCode"] = code
            this["appCode"] = "AC003"
        }
        // The unwrapped payload is cast to User?, so a payload of another type throws
        // ClassCastException here instead of yielding null.
        return serviceCall.callSuspend { api -> api.getUserDetail(params) }?.handleResult() as User?
    }

    // 获取外网信息
    suspend fun fetchClientIp(host: String, cert: String, port: Int = 7000): String? {
        // Needs no user code; host and port (7000 unless given) are passed to the API method
        // alongside the body map. The value of the clientIp field in the unwrapped JSON is
        // returned.
        val params = HashMap<String, String>().apply {
            this["certificate"] = cert
            this["appCode"] = "AC003"
        }
        return serviceCall.callSuspend { api ->
            api.getClientIp(host, port, params)
        }?.handleResult()?.let { (it as JsonNode).getString("clientIp") }
    }

    // 获取验证码
    fun requestCaptcha(phone: String, handler: NetResultHandler<Unit>): Call<WebResult<Unit>>? {
        // Goes through authServiceCall because no user code is available yet.
        val params = HashMap<String, String>().apply {
            this["phoneNumber"] = phone
            this["appCode"] = "AC003"
        }
        return authServiceCall.enqueue(params, { it::captcha }, handler)
    }

    // 获取设备列表
    fun fetchDevices(handler: NetResultHandler<List<Device>>): Call<WebResult<List<Device>>>? {
        val params = HashMap<String, String>()
        // The user code is added only when present and accepted by PathResolver.isValid. Otherwise
        // the request is still sent, identified by deviceCode alone.
        AppConfigs.currentUser?.code?.takeIf { PathResolver.isValid(it) }?.let { params["userCode"] = it }
        params["deviceCode"] = AppConfigs.fingerprint
        params["appCode"] = "AC003"
        return serviceCall.enqueue(params, { it::listTerminals }, handler)
    }

    // 作废订单
    fun nullifyOrder(tradeOrder: String, handler: NetResultHandler<Unit>): Call<WebResult<Unit>>? {
        // A null return means no request was made, so the handler is never invoked.
        val code = AppConfigs.currentUser?.code ?: return null
        return serviceCall.enqueue(HashMap<String, String>().apply {
            this["userCode"] = code
            this["tradeOrder"] = tradeOrder
            this["appCode"] = "AC003"
        }, { it::nullifyOrder }, handler)
    }

    /**
     * Uses the same listTerminals endpoint as fetchDevices, but sends userCode and appCode without
     * a deviceCode, and casts the unwrapped payload to a list of users.
     */
    suspend fun fetchUserList(): List<User?>? {
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["userCode"] = code
            this["appCode"] = "AC003"
        }
        return serviceCall.callSuspend { api ->
            api.listTerminals(params).await()
        }?.handleResult() as List<User?>?
    }

    // 阻塞当前线程直到上报完成
    fun reportSession(sessionId: String) {
        // Returns before blocking when no user is logged in.
        val code = AppConfigs.currentUser?.code ?: return
        // runBlocking holds the calling thread until callSuspend finishes; its result is
        // discarded.
        runBlocking {
            val params = HashMap<String, String>()
            params["deviceCode"] = AppConfigs.fingerprint     // 添加deviceCode参数
            params["userCode"] = code                         // 添加userCode参数
            params["userType"] = UserTypes.currentType().toString() // 添加userType参数
            params["sessionId"] = sessionId                   // 添加sessionId参数
            // This body carries no appCode, unlike the other calls in this object.
            serviceCall.callSuspend { api -> api.endSession(params) }
        }
    }

    /**
     * A Jackson node is used here because deviceCodes must go out as a JSON array.
     */
    fun submitDeviceCodes(deviceCodes: Array<String>, handler: NetResultHandler<Unit>): Call<WebResult<Unit>>? {
        val code = AppConfigs.currentUser?.code ?: return null
        val params = Jackson.Default.objectNode()
        params.put("userCode", code)
        params.put("appCode", "AC003")
        // The spread operator passes each element of the array to putArray as a separate vararg
        // argument.
        params.putArray("deviceCodes", *deviceCodes)
        return serviceCall.enqueue({ api -> api.logoutTerminal(params) }, handler)
    }

    // 获取登陆信息
    fun login(phone: String, verificationCode: String, handler: NetResultHandler<User>): Call<WebResult<User>>? {
        // Sent through authServiceCall without any stored user code. The device is described by
        // fingerprint, Build.MODEL, VpnUtils.deviceModel and the Android release string.
        val params = HashMap<String, String>()
        params["phoneNumber"] = phone
        params["code"] = verificationCode
        params["dev"] = "1"
        params["deviceType"] = "android"
        params["deviceCode"] = AppConfigs.fingerprint
        params["deviceModel"] = Build.MODEL
        params["deviceName"] = VpnUtils.deviceModel
        params["systemVersion"] = "Android ${Build.VERSION.RELEASE}"
        params["userType"] = UserTypes.currentType().toString()
        params["appCode"] = "AC003"
        return authServiceCall.enqueue(params, { it::login }, handler)
    }

    // 注销当前设备
    fun unbindDevice(handler: NetResultHandler<JsonNode?>): Call<WebResult<JsonNode?>>? {
        // The return inside also exits unbindDevice with the enqueued Call. Only when the user
        // code is null does control reach the return null below.
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["deviceCode"] = AppConfigs.fingerprint
                this["appCode"] = "AC003"
            }, { api -> api::logoff }, handler)
        }
        return null
    }

    /**
     * Same parameters as unbindDevice, but it calls logoutTerminalV1 directly rather than passing
     * a method reference with the map.
     */
    fun logoffDevice(handler: NetResultHandler<Unit>): Call<WebResult<Unit>>? {
        AppConfigs.currentUser?.code?.also {
            val params = HashMap<String, String>().apply {
                this["userCode"] = it
                this["deviceCode"] = AppConfigs.fingerprint
                this["appCode"] = "AC003"
            }
            return serviceCall.enqueue({ api -> api.logoutTerminalV1(params) }, handler)
        }
        return null
    }

    // 日志上传
    fun logEvents(logType: Int, vararg data: String) {
        // An empty vararg is checked before the user, so nothing is sent and nothing blocks when
        // there is no data.
        if (data.isNotEmpty()) {
            val code = AppConfigs.currentUser?.code ?: return
            runBlocking {
                // Each data string becomes one element of the JSON array data; logType is sent as
                // its decimal string, e.g. 3 becomes "3".
                val params = Jackson.Default.objectNode()
                params.put("userCode", code)
                params.put("deviceCode", AppConfigs.fingerprint)
                params.put("logType", logType.toString())
                params.put("appCode", "AC003")
                params.putArray("data", *data)
                serviceCall.callSuspend { api -> api.uploadVpnLog(params) }
            }
        }
    }

    /**
     * Returns the raw callSuspend result without handleResult, so callers receive the wrapper's
     * value unmodified.
     */
    suspend fun fetchSpeedReport(): Any? {
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["deviceCode"] = AppConfigs.fingerprint
            this["userCode"] = code
            this["appCode"] = "AC003"
        }
        return serviceCall.callSuspend { api -> api.reportSpeed(params) }
    }

    // 更换设备
    fun migrateDevice(phone: String, deviceCodes: Array<String>, handler: NetResultHandler<User>): Call<WebResult<User>>? {
        val params = Jackson.Default.objectNode()
        params.put("phoneNumber", phone)
        params.put("userType", UserTypes.currentType().toString())
        params.put("deviceType", "android")
        params.put("deviceCode", AppConfigs.fingerprint)
        params.putArray("oldDeviceCodes", *deviceCodes)
        params.put("deviceModel", Build.MODEL)
        params.put("deviceName", VpnUtils.deviceModel)
        params.put("systemVersion", "Android ${Build.VERSION.RELEASE}")
        params.put("appCode", "AC003")
        return serviceCall.enqueue({ api -> api.replaceLogin(params) }, handler)
    }

    // 换绑短信
    fun verifyCode(phone: String, verificationCode: String, handler: NetResultHandler<JsonNode?>): Call<WebResult<JsonNode?>>? {
        // Sends the new phone number and its SMS code with the current user type; this calls
        // replaceMobileFirst, while rebindPhone sends the same fields to endReplaceMobile.
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["userType"] = UserTypes.currentType().toString()
                this["phoneNumber"] = phone
                this["verificationCode"] = verificationCode
                this["appCode"] = "AC003"
            }, { api -> api::replaceMobileFirst }, handler)
        }
        return null
    }

    // 购买订单
    fun purchasePackage(packageCode: String, num: Int, handler: NetResultHandler<Order?>): Call<WebResult<Order?>>? {
        // num is sent as a decimal string, e.g. 2 becomes "2".
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["packageCode"] = packageCode
                this["num"] = num.toString()
                this["appCode"] = "AC003"
            }, { api -> api::createOrder }, handler)
        }
        return null
    }

    // 订单列表
    fun fetchOrderPage(page: Int, size: Int, handler: NetResultHandler<PageResult<Order>>): Call<WebResult<PageResult<Order>>>? {
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                // page is treated as an item offset and converted to a 1-based page number: page
                // 40 with size 20 gives 40 / 20 + 1 = 3, and page 0 gives 1. size must be
                // non-zero, because integer division by zero throws ArithmeticException.
                this["page"] = (page / size + 1).toString()
                this["size"] = size.toString()
                this["appCode"] = "AC003"
            }, { api -> api::listOrders }, handler)
        }
        return null
    }

    /**
     * Same offset-to-page conversion as fetchOrderPage, without a user code. The unwrapped payload
     * is cast to PageResult<VpnSub>.
     */
    suspend fun fetchOrderPageResult(page: Int, size: Int): PageResult<VpnSub>? {
        val params = HashMap<String, String>().apply {
            this["page"] = (page / size + 1).toString()
            this["size"] = size.toString()
            this["appCode"] = "AC003"
        }
        return serviceCall.callSuspend { api ->
            api.listServicePackages(params)
        }?.handleResult() as PageResult<VpnSub>?
    }

    // 订单支付
    fun checkPayOrder(tradeOrder: String, handler: NetResultHandler<JsonNode?>): Call<WebResult<JsonNode?>>? {
        // Returns null without a request when no user is logged in, so the handler is not called.
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["tradeOrder"] = tradeOrder
                this["appCode"] = "AC003"
            }, { api -> api::checkPayOrder }, handler)
        }
        return null
    }

    // 重新绑定
    fun rebindPhone(phone: String, verificationCode: String, handler: NetResultHandler<JsonNode?>): Call<WebResult<JsonNode?>>? {
        // Second step after verifyCode: same fields, sent to endReplaceMobile.
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["userType"] = UserTypes.currentType().toString()
                this["phoneNumber"] = phone
                this["verificationCode"] = verificationCode
                this["appCode"] = "AC003"
            }, { api -> api::endReplaceMobile }, handler)
        }
        return null
    }

    // 每条记录只上报一次，阻塞当前线程直到上报完成
    fun uploadTransaction(record: SessionRecord) {
        // isLocked is checked and set before the user check. A record reaching this method without
        // a logged-in user is still marked and is skipped by later calls.
        if (!record.isLocked) {
            record.isLocked = true
            AppConfigs.currentUser?.code?.also {
                // Fields are read from the value returned by record.copy() rather than from
                // record.
                val data = record.copy()
                runBlocking {
                    val params = Jackson.Default.objectNode()
                    params.put("appVersion", AppInfo.DEFAULT.versionName)
                    val network = NetworkStateMonitor.networkType.value
                    // A null network state is reported as NetworkType.Unknown's code.
                    params.put("network", (network ?: NetworkType.Unknown).code)
                    params.put("device", "Android")
                    params.put("deviceCode", AppConfigs.fingerprint)
                    params.put("userCode", it)
                    params.put("userType", UserTypes.currentType())
                    // Pending records report status "1", all others "0".
                    params.put("status", if (data.isPending) "1" else "0")
                    params.put("appCode", "AC003")
                    params.put("sessionId", data.sessionId)
                    params.put("transId", data.transactionId)
                    params.put("transBeginTimes", data.startTime)
                    params.put("clientipApplyTimes", data.clientIpRequests)
                    // The VPN connection fields are added only when detail is non-null; otherwise
                    // those keys are absent from the body.
                    data.detail?.let { detail ->
                        params.put("vpnIp", detail.vpnIp)
                        params.put("vpnPort", detail.vpnPort)
                        params.put("vpnOperator", detail.vpnOperator)
                        params.put("upScore", detail.upScore)
                        params.put("localIp", detail.localIp)
                        params.put("outIp", detail.outIp)
                        params.put("vpnClientIp", detail.vpnClientIp)
                    }
                    params.put("qcellcore", "")
                    params.put("linkTimeSuccess", data.successfulLinks)
                    params.put("linkTimeFail", data.failedLinks)
                    // beginSession's result is ignored; runBlocking only waits for it to finish.
                    serviceCall.callSuspend { api -> api.beginSession(params) }
                }
            }
        }
    }

    // 获取服务器列表
    suspend fun fetchServers(): List<Servers?>? {
        // Unlike most fetches, this one sends dev = "1", as login and fetchCertificate do.
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["userCode"] = code
            this["dev"] = "1"
            this["appCode"] = "AC003"
        }
        // Takes the serverIps node from the unwrapped JSON and maps it into Servers objects. A
        // missing payload or missing node yields null rather than an empty list.
        return serviceCall.callSuspend { api ->
            api.getServerInfo(params)
        }?.handleResult()?.let { it as JsonNode }?.get("serverIps")?.let { nodes ->
            Jackson.Default.mapper.toList(nodes, Servers::class.java)
        }
    }

    /**
     * Like fetchSpeedReport, this returns the raw callSuspend result without handleResult.
     */
    suspend fun fetchTips(): Any? {
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["deviceCode"] = AppConfigs.fingerprint
            this["userCode"] = code
            this["appCode"] = "AC003"
        }
        return serviceCall.callSuspend { api ->
            api.getTips(params)
        }
    }

    // 获取证书信息
    suspend fun fetchCertificate(): String? {
        val code = AppConfigs.currentUser?.code ?: return null
        val params = HashMap<String, String>().apply {
            this["userCode"] = code
            this["dev"] = "1"
            this["appCode"] = "AC003"
        }
        // Returns the certificate string field of the unwrapped JSON, or null if the call yields
        // nothing.
        return serviceCall.callSuspend { api ->
            api.getCertificate(params)
        }?.handleResult()?.let { (it as JsonNode).getString("certificate") }
    }

    // 开始试用
    fun startTrial(handler: NetResultHandler<User>): Call<WebResult<User>>? {
        // Two preconditions must hold for a request: a logged-in user and a non-null, non-blank
        // AppConfigs.trialCode. If either fails, control falls through to return null.
        AppConfigs.currentUser?.code?.also {
            val packageCode = AppConfigs.trialCode
            if (packageCode?.isNotBlank() == true) {
                return serviceCall.enqueue(HashMap<String, String>().apply {
                    this["userCode"] = it
                    this["packageCode"] = packageCode
                    this["appCode"] = "AC003"
                }, { api -> api::getExperience }, handler)
            }
        }
        return null
    }

    // 查询未支付订单
    fun fetchUnpaidOrders(handler: NetResultHandler<JsonNode?>): Call<WebResult<JsonNode?>>? {
        // Only userCode and appCode are sent; a null return means no user was logged in and the
        // handler will not run.
        AppConfigs.currentUser?.code?.also {
            return serviceCall.enqueue(HashMap<String, String>().apply {
                this["userCode"] = it
                this["appCode"] = "AC003"
            }, { api -> api::checkUnpaidOrders }, handler)
        }
        return null
    }

}
