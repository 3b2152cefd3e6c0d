package app.speedup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.ToastHelper
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.api.SessionManager as ServerManager
import app.pager.PagerController
import app.session.AppLog
import app.session.BackendAccounts
import app.session.ConnectionState
import app.session.LeftPosts
import app.session.ListPoller
import app.session.MainActivityScreen
import app.session.MetricPoller
import app.session.SessionManager as AccountState
import app.session.SessionManager2
import app.util.SerialExecutor
import com.fasterxml.jackson.databind.JsonNode
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import com.xc.nsla.vpn.ProtectingVpnServiceShadow
import com.xc.nsla.vpn.TunnelBuilderShadow
import com.xc.nsla.vpn.VPNService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The home pager and the speed-up tab (C1, D1-D9, A3, H3, L) through MainActivity, against the
 * backend and VPN-server stand-ins. The host has no TUN device: the tunnel builder is recorded by
 * TunnelBuilderShadow, and the VPN service is run by the test when the app asks the system for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProtectingVpnServiceShadow::class, TunnelBuilderShadow::class])
class SpeedupTest : MainActivityScreen() {

    private val day = 86_400_000L
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendStandIn
    private var service: ServiceController<VPNService>? = null
    private var phone = ""

    @Before
    fun setUp() {
        backend = BackendStandIn.start()
        LeftPosts.deliver()
        android.util.CachedStorage.clearAll()
        AppConfigs.setShowPrivacy(false)
        phone = "137" + (10_000_000 + System.nanoTime() % 89_999_999)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        TunnelBuilderShadow.asked.clear()
        TunnelBuilderShadow.tunnel = File.createTempFile("tun", ".bin").apply { deleteOnExit() }
    }

    @After
    fun tearDown() {
        service?.destroy()
        SessionManager2.quitSession()
        endActivities()
        // LiveData posted from background work must reach the main looper before the test ends,
        // or Robolectric drops the post and the shared LiveData never posts again.
        waitFor("background work ends") {
            listOf(SessionManager2::class.java, MetricPoller::class.java, ListPoller::class.java)
                .none { ReflectionHelpers.getStaticField<SerialExecutor>(it, "executor").isLocked() } &&
                !ServerManager.isLocked()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ------------------------------------------------------------------ helpers

    override fun diagnosis() =
        " (${SessionManager2.statusData.value}, ${AccountState.state.value}, ${runCatching { top() }.getOrNull()})\n" + appLog()

    private fun appLog(): String {
        val queue = ReflectionHelpers.getStaticField<Any>(AppLog::class.java, "recentLogs")
        return (ReflectionHelpers.getField<ArrayDeque<Any>>(queue, "entries")).toList().takeLast(40).joinToString("\n")
    }

    private fun pager(): ViewPager2 = views().filterIsInstance<ViewPager2>().first()

    /** A signed-in user opens the app: the splash routes to the home pager; the speed-up tab is chosen. */
    private fun openSpeedup(expiration: Long) {
        BackendAccounts.signIn(phone, expiration)
        start()
        waitFor("home") { top() is PagerController }
        tap("加速服务")
        assertEquals(1, pager().currentItem)
    }

    private fun started(action: String): Intent? =
        generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == action }

    /** The system runs the VPN service for the intent the app started; here the test does. */
    private fun runService(intent: Intent) {
        service = service?.withIntent(intent)?.apply { startCommand(0, 2) }
            ?: Robolectric.buildService(VPNService::class.java, intent).create().startCommand(0, 1)
    }

    /** The app asks the system to start the VPN service; it runs, and the page shows the session connected. */
    private fun serviceConnects() {
        var connect: Intent? = null
        waitFor("VPN service asked to connect") { started("com.xc.nsla.vpn.ACTION_CONNECT")?.also { connect = it } != null }
        runService(connect!!)
        waitFor("connected") { text("停止加速") != null }
    }

    /** "开启加速" with the daily guide already seen and the VPN consent already given. */
    private fun connect() {
        AppConfigs.setSkipDaily(true)
        ShadowVpnService.setPrepareResult(null)
        waitFor("ready") { text("开启加速") != null }
        tap("开启加速")
        serviceConnects()
    }

    private fun latestSession(): JsonNode =
        backend.sessions.values.last { it.path("deviceCode").asText() == AppConfigs.fingerprint }

    private fun broadcastNetwork(type: Int) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // ------------------------------------------------------------------ tests

    /** C1: three tabs; message 14 on the global bus switches between them. */
    @Test
    fun homePagerHasThreeTabsSwitchedByMessage14() {
        openSpeedup(System.currentTimeMillis() + 30 * day)
        assertNotNull(text("加速订购"))
        assertNotNull(text("个人中心"))
        ToastHelper.sendNewMessage(14, 2, 0)
        waitFor("profile tab") { pager().currentItem == 2 }
        ToastHelper.sendNewMessage(14, 0, 0)
        waitFor("store tab") { pager().currentItem == 0 }
    }

    /** D1: the status strip (expiry, state, network) and the tips from the server. */
    @Test
    fun speedupTabShowsStatusStripAndTips() {
        val expiration = System.currentTimeMillis() + 30 * day
        openSpeedup(expiration)
        broadcastNetwork(ConnectivityManager.TYPE_MOBILE)
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(expiration))
        waitFor("expiry") { text("有效期至\n$date") != null }
        waitFor("network") { text("当前网络\n移动网络") != null }
        assertNotNull(text("加速状态\n未启动"))
        waitFor("tips") { text("加速包剩余30天") != null }
        assertNotNull(text("开启加速"))
        shot("speedup")
    }

    /**
     * D2/D3/D4/D6: "开启加速" passes the checks (the daily background-run guide, then the system VPN
     * consent), probes the server stand-in, and the VPN service asks for the tunnel; the speed panel
     * then shows the node.
     */
    @Test
    fun startButtonConnectsThroughGuideAndConsent() {
        // First start of the day, and the system has not yet given this app the VPN consent.
        AppConfigs.setDaily(null)
        AppConfigs.setSkipDaily(false)
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        openSpeedup(System.currentTimeMillis() + 30 * day)
        waitFor("ready") { text("开启加速") != null }
        tap("开启加速")
        assertTrue(top() is BackgroundRunController)
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.net.vpn.PREPARE", consent.intent.action)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        serviceConnects()
        assertNotNull(text("加速状态\n已启动"))

        val address = TunnelBuilderShadow.asked.single { it.startsWith("address ") }
        assertTrue(address, address.matches(Regex("address 10\\.8\\.0\\.\\d+/32")))
        assertEquals(
            listOf("mtu 1400", address, "route 0.0.0.0/0", "allowed ${app.packageName}",
                "dns 114.114.114.114", "blocking true", "session nslc-1", "establish"),
            TunnelBuilderShadow.asked)
        waitFor("session begin") { backend.sessions.values.any { it.path("deviceCode").asText() == AppConfigs.fingerprint } }
        assertEquals("127.0.0.1", latestSession().path("vpnIp").asText())
        waitFor("speed panel") { text("node01") != null }
    }

    /** D5: "停止加速" ends the tunnel and reports the session end. */
    @Test
    fun stopButtonEndsTheSession() {
        openSpeedup(System.currentTimeMillis() + 30 * day)
        connect()
        tap("停止加速")
        waitFor("ready again") { text("开启加速") != null }
        assertTrue(AppConfigs.isCloseByUser)
        runService(started("com.xc.nsla.vpn.ACTION_DISCONNECT")!!)
        waitFor("session end reported") { latestSession().has("endedAt") }
    }

    /** A3: with auto-retry on, moving from mobile data to Wi-Fi sets the session up again. */
    @Test
    fun networkChangeReconnectsWhenAutoRetryIsOn() {
        ProtectingVpnServiceShadow.protectedSockets.clear()
        AppConfigs.setAutoRetry(true)
        openSpeedup(System.currentTimeMillis() + 30 * day)
        broadcastNetwork(ConnectivityManager.TYPE_MOBILE)
        connect()
        waitFor("session begin") { backend.sessions.values.any { it.path("deviceCode").asText() == AppConfigs.fingerprint } }
        val first = latestSession().path("transId").asText()

        broadcastNetwork(ConnectivityManager.TYPE_WIFI)
        serviceConnects()
        waitFor("on Wi-Fi") { text("当前网络\nWiFi") != null }
        waitFor("renewed session reported") { latestSession().path("transId").asText() != first }
        // Only the new upstream channel is left open; the earlier one and the probes' are closed.
        assertTrue(ProtectingVpnServiceShadow.protectedSockets.dropLast(1).all { it.isClosed })
    }

    /** H3: the share icon starts a chooser with the download text. */
    @Test
    fun shareIconStartsAChooser() {
        openSpeedup(System.currentTimeMillis() + 30 * day)
        views().filterIsInstance<ImageView>()
            .first { it.isShown && it.hasOnClickListeners() && shadowOf(it.drawable).createdFromResId == R.drawable.share }
            .performClick()
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://download.example/"))
    }

    /** L1/D2: an expired account is told so on the button, and a tap sends it to the store tab. */
    @Test
    fun expiredAccountIsSentToTheStore() {
        openSpeedup(System.currentTimeMillis() - day)
        waitFor("expired") { text("加速包已到期") != null }
        tap("加速包已到期")
        waitFor("store tab") { pager().currentItem == 0 }
        assertEquals(ConnectionState.Authing, SessionManager2.statusData.value)
    }
}
