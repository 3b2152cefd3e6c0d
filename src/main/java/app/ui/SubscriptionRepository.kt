/*
 * Keeps one shared in-memory subscription list that refreshSubscriptions replaces from the API,
 * saving the first type-1 entry's trial days and code.
 */
package app.ui

import app.api.ApiClient
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.VpnSub

object SubscriptionRepository {

    val subscriptions = ArrayList<VpnSub>()

    suspend fun refreshSubscriptions(): Boolean {
        val result = ApiClient.fetchOrderPageResult(0, 10)

        val subs = result?.objects

        // Cleared first, so a null or empty fetch leaves it empty.
        subscriptions.clear()

        if (!subs.isNullOrEmpty()) {
            val trialSub = subs!!.find { VpnUtils.isStandardSub(it) }

            AppConfigs.setTrialDays(trialSub?.days)

            AppConfigs.setTrialCode(trialSub?.code)

            subscriptions.addAll(subs)

            return true
        }

        return false
    }
}
