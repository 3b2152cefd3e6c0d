/*
 * Watches connectivity through both a legacy broadcast receiver and a NetworkCallback. Each event
 * recomputes the network type with VpnUtils.getNetworkType, and updateNetworkType compares it with
 * the last type seen. When auto-retry is on, that comparison makes SessionManager2 check its
 * status, stop, or reconnect. The new type is then stored and posted to LiveData for observers.
 * register must be called before any events arrive, and unregister removes both listeners.
 */
package app.api

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.context.ApplicationHolder
import app.intents.ReceiverBase
import app.intents.registerReceiverForAction
import app.intents.unregisterReceiverSafely
import app.session.AppLog
import app.session.SessionManager2
import app.ui.VpnUtils
import com.xc.nsla.AppConfigs

object NetworkStateMonitor {

    /**
     * postValue is used so updates coming from broadcast or callback threads reach observers on
     * the main thread.
     */
    private val networkTypeLiveData = MutableLiveData(NetworkType.Unknown)

    /**
     * The last type seen; it is the "old" side of the next comparison.
     */
    private var currentNetworkType: NetworkType = NetworkType.Unknown

    private val connectivityReceiver = object : ReceiverBase() {
        override fun onReceive(context: Context, intent: Intent) {
            updateNetworkType(context)
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            AppLog.log("Session-网络监测", "onAvailable: $network")
            updateNetworkType(ApplicationHolder.getApplication())
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            AppLog.log("Session-网络监测", "onCapabilitiesChanged: $network")
            updateNetworkType(ApplicationHolder.getApplication())
        }

        override fun onLost(network: Network) {
            AppLog.log("Session-网络监测", "onLost: $network")
            updateNetworkType(ApplicationHolder.getApplication())
        }

        // This is the only event that acts without recomputing the network type or updating
        // currentNetworkType.
        override fun onUnavailable() {
            AppLog.log("Session-网络监测", "onUnavailable")
            SessionManager2.stopSession()
        }
    }

    /**
     * Synchronized because the receiver and the callback can both call this, so reading and
     * writing currentNetworkType must not interleave.
     */
    @Synchronized
    private fun updateNetworkType(ctx: Context) {
        val newType = VpnUtils.getNetworkType(ctx)
        AppLog.log("Session-网络监测", "网络类型: [$currentNetworkType -> $newType]")
        if (AppConfigs.isAutoRetry) {
            val oldType = currentNetworkType
            // If either side is Unknown, the session is only checked, never stopped or
            // reconnected.
            if (oldType == NetworkType.Unknown || newType == NetworkType.Unknown) {
                SessionManager2.checkStatus()
            } else if (oldType != NetworkType.No && newType == NetworkType.No) {
                SessionManager2.stopSession()
            } else if (newType == NetworkType.Cellular &&
                (oldType != NetworkType.Cellular || oldType.label != newType.label)
            ) {
                // Moving onto Cellular from another type, or between cellular types with different
                // labels, stops the session instead of reconnecting. For example, Wifi to Cellular
                // stops here and then publishes and returns.
                SessionManager2.stopSession()
                currentNetworkType = newType
                networkTypeLiveData.postValue(newType)
                return
            } else {
                // A changed type, including recovery from No, reconnects unless the user closed
                // the session. For example, No to Wifi reconnects, while Wifi to Wifi only checks
                // status.
                if (((oldType == NetworkType.No && newType != NetworkType.No) || oldType != newType) &&
                    !AppConfigs.isCloseByUser
                ) {
                    SessionManager2.reconnect()
                } else {
                    SessionManager2.checkStatus()
                }
            }
        }
        // The type is recorded and published even when auto-retry is off.
        currentNetworkType = newType
        networkTypeLiveData.postValue(newType)
    }

    /**
     * Exposes only the read-only LiveData, so outside code cannot post values.
     */
    val networkType: LiveData<NetworkType>
        get() = networkTypeLiveData

    fun register(context: Context) {
        // Both sources feed updateNetworkType, so a single change can trigger it more than once.
        registerReceiverForAction(context, "android.net.conn.CONNECTIVITY_CHANGE", connectivityReceiver)
        // In a NetworkRequest, added transports are alternatives: the request matches
        // internet-capable networks on Wi-Fi or cellular.
        android.net.ConnectivityUtils.registerNetworkCallback(
            context,
            { builder: NetworkRequest.Builder ->
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            },
            networkCallback
        )
    }

    fun unregister(context: Context) {
        // Both listeners are removed together to match register.
        unregisterReceiverSafely(context, connectivityReceiver)
        android.net.ConnectivityUtils.unregisterNetworkCallback(context, networkCallback)
    }
}
