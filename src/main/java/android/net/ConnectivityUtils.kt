package android.net

import android.content.Context
import app.intents.AndroidUtils

/**
 * Connectivity helpers.
 */
@Suppress("DEPRECATION", "ClassName")
object ConnectivityUtils {

    /** Whether the active network is connected. */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean =
        AndroidUtils.getConnectivityManager(context)?.activeNetworkInfo?.isConnected == true

    /** Whether there is an active network that is available. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        AndroidUtils.getConnectivityManager(context)?.activeNetworkInfo?.isAvailable == true

    /** Registers [callback] for the networks the [request] block asks for. */
    @JvmStatic
    fun registerNetworkCallback(context: Context, request: (NetworkRequest.Builder) -> Unit, callback: ConnectivityManager.NetworkCallback) {
        val builder = NetworkRequest.Builder()
        request(builder)
        AndroidUtils.getConnectivityManager(context)?.registerNetworkCallback(builder.build(), callback)
    }

    @JvmStatic
    fun unregisterNetworkCallback(context: Context, callback: ConnectivityManager.NetworkCallback) {
        try {
            AndroidUtils.getConnectivityManager(context)?.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            // Not registered.
        }
    }
}
