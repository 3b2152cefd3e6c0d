package app.session

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.context.ApplicationHolder
import app.util.SerialExecutor
import com.xc.nsla.AppConfigs
import com.xc.nsla.vpn.VPNService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.api.SessionManager as ServerManager

/**
 * The speed-up session: Authing (account) -> Ready -> Checking (servers, certificate, client IP)
 * -> Connecting (VPN service) -> Connected, and back to Ready when it stops.
 */
object SessionManager2 {

    private const val TAG = "Session-会话"

    /** The same object, for callers that write SessionManager2.instance. */
    val instance: SessionManager2 get() = this

    private val executor = SerialExecutor()
    private var job: Job? = null

    /** Speed metrics and tips are polled from the first Ready until the app quits. */
    @Volatile
    private var polling = false

    /** One record per opened session; a reconnect renews it. */
    private val record = SessionRecord()

    private val statusLiveData = MutableLiveData(ConnectionState.Default)
    val statusData: LiveData<ConnectionState> get() = statusLiveData

    @Volatile
    private var state = ConnectionState.Default
        set(value) {
            field = value
            AppLog.log(TAG, "会话状态: $value")
            statusLiveData.postValue(value)
        }

    private val remainTimeLiveData = MutableLiveData<Int?>(null)
    val remainTimeData: LiveData<Int?> get() = remainTimeLiveData

    /** Days of the trial on offer; AppConfigs.setTrialDays keeps it in step. */
    var remainTime: Int?
        get() = remainTimeLiveData.value
        set(value) = remainTimeLiveData.postValue(value)

    /** Apps kept out of the tunnel; when empty, only this app and [bypassPackages] go through it. */
    val proxyPackages: List<String> = arrayListOf()
    val bypassPackages: List<String> = arrayListOf()

    private val context: Context get() = ApplicationHolder.getApplication()

    private val isActive: Boolean
        get() = state == ConnectionState.Checking || state == ConnectionState.Connecting ||
            state == ConnectionState.Connected

    /**
     * Reads the account. A live package makes the session Ready; an expired or new account stays in
     * Authing (the speed-up page tells the user), and a failed read goes back to Default.
     */
    @Synchronized
    fun startSession() {
        if (isActive) return
        job = executor.submit {
            state = ConnectionState.Authing
            when (SessionManager.refreshState()) {
                SubscriptionState.Subscribed -> {
                    state = ConnectionState.Ready
                    if (!polling) {
                        polling = true
                        MetricPoller.startPolling()
                        ListPoller.startPolling()
                    }
                }
                SubscriptionState.Default -> state = ConnectionState.Default
                // Published again once the account state just learned (Expired) is on the main thread.
                else -> android.os.Handler(android.os.Looper.getMainLooper()).post { if (state == ConnectionState.Authing) statusLiveData.value = state }
            }
        }
    }

    /** The user asked to speed up, with the VPN consent given. */
    @Synchronized
    fun openNewSession() {
        if (state != ConnectionState.Ready) return
        AppConfigs.setCloseByUser(false)
        record.reset()
        connect()
    }

    /** Picks a server, gets this device's tunnel address from its broker and starts the VPN service. */
    private fun connect() {
        job = executor.submit {
            state = ConnectionState.Checking
            ServerManager.refreshServers()
            while (ServerManager.isLocked()) {
                delay(100)
            }
            val server = if (ServerManager.selectServer()) ServerManager.getCurrentServer() else null
            if (server == null) {
                fail("没有可用的线路")
                return@submit
            }
            record.clientIpRequests += 1
            val certificate = ApiClient.fetchCertificate()
            val clientIp = certificate?.let { ApiClient.fetchClientIp(server.host, it) }
            if (clientIp.isNullOrBlank()) {
                fail("获取客户端地址失败: $server")
                return@submit
            }
            server.tunAddress = clientIp
            record.detail = server
            state = ConnectionState.Connecting
            if (!VPNService.requestStart(context)) {
                fail("VPN服务启动失败")
            }
        }
    }

    private fun fail(reason: String) {
        AppLog.error(TAG, reason)
        record.failedLinks += 1
        state = ConnectionState.Ready
    }

    /** The VPN service's answer to a start: sticky means the tunnel is up. */
    @Synchronized
    fun applyConfig(sticky: Boolean) {
        if (state != ConnectionState.Connecting) return
        if (!sticky) {
            fail("VPN通道建立失败")
            return
        }
        state = ConnectionState.Connected
        record.successfulLinks += 1
        executor.submit { ApiClient.uploadTransaction(record) }
    }

    /** Ends a running or starting session; the account stays Ready. */
    @Synchronized
    fun stopSession() {
        if (!isActive) return
        end()
        state = ConnectionState.Ready
    }

    private fun end() {
        val connected = state == ConnectionState.Connected
        job?.cancel()
        VPNService.requestStop(context)
        if (connected) {
            record.sessionId?.let { executor.submit { ApiClient.reportSession(it) } }
        }
    }

    /** Ends the session and reads the account again, as after a purchase or a change of phone. */
    @Synchronized
    fun cancelSession() {
        if (isActive) end()
        state = ConnectionState.Default
        startSession()
    }

    /** Ends the session and reads the account again, as after claiming the trial. */
    fun abortSession() = cancelSession()

    /** The app is going away: the session end is reported and nothing keeps polling. */
    @Synchronized
    fun quitSession() {
        if (state == ConnectionState.Connected) {
            record.sessionId?.let { executor.submit { ApiClient.reportSession(it) } }
        }
        job?.cancel()
        polling = false
        MetricPoller.stopPolling()
        ListPoller.stopPolling()
        state = ConnectionState.Default
    }

    /** After a network change: an account read that failed is tried again. */
    @Synchronized
    fun checkStatus() {
        if (state == ConnectionState.Default) startSession()
    }

    /** After a network change the user did not cause: the session is set up again on the new network. */
    @Synchronized
    fun reconnect() {
        when (state) {
            ConnectionState.Default, ConnectionState.Authing -> startSession()
            else -> {
                job?.cancel()
                record.renewSession()
                connect()
            }
        }
    }
}
