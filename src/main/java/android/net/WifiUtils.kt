package android.net

import android.content.Context
import app.intents.AndroidUtils

/**
 * Wi-Fi helpers.
 */
@Suppress("DEPRECATION", "ClassName")
object WifiUtils {

    /** The device's Wi-Fi IPv4 address, or null when it has none. */
    @JvmStatic
    fun getIpAddress(context: Context): String? {
        val address = AndroidUtils.getWifiManager(context)?.connectionInfo?.ipAddress ?: return null
        if (address == 0) return null
        return "${address and 0xFF}.${address shr 8 and 0xFF}.${address shr 16 and 0xFF}.${address shr 24 and 0xFF}"
    }

    /** Whether the active network is a connected Wi-Fi network. */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val info = AndroidUtils.getConnectivityManager(context)?.activeNetworkInfo ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
