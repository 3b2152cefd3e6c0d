package app.net

import android.content.Context
import android.net.NetworkInfo
import app.intents.AndroidUtils

/**
 * The active network, or null when there is none.
 */
@Suppress("DEPRECATION")
fun Context.networkInfo(): NetworkInfo? = AndroidUtils.getConnectivityManager(this)?.activeNetworkInfo
