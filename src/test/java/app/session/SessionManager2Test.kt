/*
 * Drives SessionManager2 through Authing, Ready, Connecting and Connected and back. VPNService is
 * built by Robolectric, and its tunnel builder is shadowed so each builder call is recorded and
 * packets pass through a temp file. Each test signs one phone in with an expiration set directly,
 * calls startSession, openNewSession and stopSession, and waits on statusData. startBackend
 * delivers LiveData posts a previous test left pending, and quit ends the session and waits for
 * Default so the next test starts there.
 */
package app.session

import android.content.Intent
import android.os.Looper
import com.xc.nsla.vpn.ProtectingVpnServiceShadow
import com.xc.nsla.vpn.TunnelBuilderShadow
import com.xc.nsla.vpn.VPNService
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProtectingVpnServiceShadow::class, TunnelBuilderShadow::class])
class SessionManager2Test {

    private val day = 86_400_000L

    @Before
    fun startBackend() {
        BackendStandIn.start()
        LeftPosts.deliver()
    }

    @After
    fun quit() {
        SessionManager2.quitSession()
        idleUntil { SessionManager2.statusData.value == ConnectionState.Default }
    }

    private fun signIn(expiration: Long) {
        BackendAccounts.signIn("13900000001", expiration)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // Idles the main looper until the condition holds or 20 s pass, then idles once more. It
        // never fails by itself, so callers assert afterwards.
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Skips started-service intents aimed at other services and takes the next one for VPNService;
     * first throws if none is left.
     */
    private fun nextVpnServiceIntent(): Intent =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == VPNService::class.java.name }

    private fun awaitState(expected: ConnectionState) {
        idleUntil { SessionManager2.statusData.value == expected }
        assertEquals(expected, SessionManager2.statusData.value)
    }

    @Test
    fun expiredAccountStaysInAuthingAndCannotOpen() {
        // An expiration a day in the past makes the subscription Expired, so the session stops at
        // Authing.
        signIn(System.currentTimeMillis() - day)
        SessionManager2.instance.startSession()
        idleUntil { SessionManager.state.value == SubscriptionState.Expired }
        assertEquals(SubscriptionState.Expired, SessionManager.state.value)
        assertEquals(ConnectionState.Authing, SessionManager2.statusData.value)
        // Only a Ready session can be opened.
        SessionManager2.instance.openNewSession()
        awaitState(ConnectionState.Authing)
    }

    @Test
    fun subscribedSessionConnectsCarriesPacketsAndEnds() {
        val app = RuntimeEnvironment.getApplication()
        signIn(System.currentTimeMillis() + 30 * day)
        SessionManager2.instance.startSession()
        awaitState(ConnectionState.Ready)

        // The tunnel file starts out holding this one 20-byte packet, and asked is cleared so that
        // only this session's builder calls are compared.
        val packet = byteArrayOf(0x45, 0, 0, 20, 0, 1, 0, 0, 64, 17, 0, 0, 10, 8, 0, 2, 1, 1, 1, 1)
        TunnelBuilderShadow.asked.clear()
        TunnelBuilderShadow.tunnel = File.createTempFile("tun", ".bin").apply { writeBytes(packet) }

        SessionManager2.instance.openNewSession()
        awaitState(ConnectionState.Connecting)
        val connect = nextVpnServiceIntent()
        assertEquals("com.xc.nsla.vpn.ACTION_CONNECT", connect.action)

        // The service is started by hand with the captured connect intent, since Robolectric
        // records startService calls rather than running the service.
        val service = Robolectric.buildService(VPNService::class.java, connect).create().startCommand(0, 1)
        awaitState(ConnectionState.Connected)
        val tunnelAddress = TunnelBuilderShadow.asked.single { it.startsWith("address ") }
        assertTrue(tunnelAddress, tunnelAddress.matches(Regex("address 10\\.8\\.0\\.\\d+/32")))
        assertEquals(
            listOf("mtu 1400", tunnelAddress, "route 0.0.0.0/0", "allowed ${app.packageName}",
                "dns 114.114.114.114", "blocking true", "session nslc-1", "establish"),
            TunnelBuilderShadow.asked
        )

        // The packet read from the tunnel went to the server stand-in and its answer came back.
        val tunnel = TunnelBuilderShadow.tunnel!!
        // The file reaching twice the packet's length means the answer was appended after the
        // packet that was read.
        idleUntil { tunnel.length() >= 2L * packet.size }
        assertArrayEquals(packet + packet, tunnel.readBytes())
        val backend = BackendStandIn.start()
        idleUntil { backend.sessions.isNotEmpty() }
        val begin = backend.sessions.values.last()
        assertEquals(tunnelAddress.removePrefix("address ").removeSuffix("/32"), begin.get("vpnClientIp").asText())
        assertEquals("127.0.0.1", begin.get("vpnIp").asText())

        SessionManager2.instance.stopSession()
        awaitState(ConnectionState.Ready)
        val disconnect = nextVpnServiceIntent()
        assertEquals("com.xc.nsla.vpn.ACTION_DISCONNECT", disconnect.action)
        service.withIntent(disconnect).startCommand(0, 2)
        // The disconnect intent goes to the same service instance, which is expected to mark the
        // session ended at the backend.
        idleUntil { backend.sessions.values.last().has("endedAt") }
        assertTrue(backend.sessions.values.last().has("endedAt"))

        // The next session counts its own connects: its first is reported as the first.
        val sessionsBefore = backend.sessions.size
        SessionManager2.instance.openNewSession()
        awaitState(ConnectionState.Connecting)
        service.withIntent(nextVpnServiceIntent()).startCommand(0, 3)
        awaitState(ConnectionState.Connected)
        idleUntil { backend.sessions.size > sessionsBefore }
        // begin is the earlier session's record; it and the new record both report 1, so the
        // connect count starts again for each session.
        assertEquals(1, begin.get("linkTimeSuccess").asInt())
        assertEquals(1, backend.sessions.values.last().get("linkTimeSuccess").asInt())
        service.destroy()
    }
}
