package app.ui

import app.api.ApiClient
import collections.CollectionUtils
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.VpnSub

object SubscriptionRepository {

    val subscriptions = ArrayList<VpnSub>()

    suspend fun refreshSubscriptions(): Boolean {
        val result = ApiClient.fetchOrderPageResult(0, 10)

        val subs = result?.objects

        // Cleared before the check, so a failed or empty fetch leaves the list empty and returns
        // false.
        subscriptions.clear()

        if (CollectionUtils.isNotEmpty(subs)) {
            val trialSub = subs!!.find { VpnUtils.isStandardSub(it) }

            AppConfigs.trialDays = trialSub?.days

            AppConfigs.trialCode = trialSub?.code

            subscriptions.addAll(subs)

            return true
        }

        return false
    }
}
