package cellular

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

object CellularUtils {

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none.
     */
    @JvmStatic
    fun getIpAddress(context: Context): String {
        val interfaces = try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
        for (networkInterface in interfaces) {
            if (!networkInterface.isUp || networkInterface.isLoopback) continue
            val address = networkInterface.inetAddresses.toList().firstOrNull { it is Inet4Address }
            if (address != null) return address.hostAddress ?: ""
        }
        return ""
    }
}
