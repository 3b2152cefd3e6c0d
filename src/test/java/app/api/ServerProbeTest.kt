package app.api

import app.session.BackendAccounts
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn
import stubs.vpn.VpnServerStandIn

@RunWith(RobolectricTestRunner::class)
class ServerProbeTest {

    @Test
    fun answeringNodeIsChosenWhileASilentOneRunsOutOfTime() {
        val backend = BackendStandIn.start()
        BackendAccounts.signIn("13900000002", System.currentTimeMillis() + 86_400_000L)
        val live = VpnServerStandIn.getPort()
        // Same port on another loopback address, bound but never answering: its probe takes its
        // whole 3 s and must not sink the answering node's.
        val silent = DatagramSocket(InetSocketAddress(InetAddress.getByName("127.0.0.2"), live))
        try {
            backend.setVpnServer("127.0.0.2,127.0.0.1", live)
            val probesBefore = VpnServerStandIn.getProbeCount()
            SessionManager.refreshServers()
            // isLocked is polled for at most 20 s, and the asserts run even if the deadline
            // passes, so a refresh that never finishes shows up as a null or wrong node.
            val deadline = System.currentTimeMillis() + 20_000
            while (SessionManager.isLocked() && System.currentTimeMillis() < deadline) Thread.sleep(50)

            val node = SessionManager.getCurrentServer()
            assertNotNull(node)
            assertEquals("127.0.0.1", node!!.host)
            assertEquals(live, node.port)
            assertEquals(VpnServerStandIn.NODE_NAME, node.name)
            assertEquals(20, node.count)
            assertEquals(20, VpnServerStandIn.getProbeCount() - probesBefore)
            // The server's extra routes follow the seed route, which is never contacted.
            assertEquals("203.0.113.51,127.0.0.2,127.0.0.1", node.localIp)
        } finally {
            silent.close()
            backend.setVpnServer(null, 0)
        }
    }
}
