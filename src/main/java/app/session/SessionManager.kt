/*
 * Exposes the subscription state, the expiration time and the trial flag as LiveData. refreshState
 * fetches the current user, stores it in AppConfigs, derives a SubscriptionState from its token
 * and expiration, then posts and returns that state. reset posts defaults.
 */
package app.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.support.format
import app.ui.UserTypes
import com.xc.nsla.AppConfigs
import com.xc.nsla.model.User
import kotlinx.coroutines.runBlocking

/**
 * SessionManager 负责跟踪用户会话并同步账户状态。
 */
object SessionManager {

    private val stateData = MutableLiveData(SubscriptionState.Default)
    private val expirationData = MutableLiveData<Long?>(null)
    /**
     * The initial value is the inverse of UserTypes.canTrial().
     */
    private val trialedData = MutableLiveData(!UserTypes.canTrial())

    val expiration: LiveData<Long?> get() = expirationData
    val state: LiveData<SubscriptionState> get() = stateData
    val trialed: LiveData<Boolean> get() = trialedData

    fun refreshState(): SubscriptionState {
        // Blocks the calling thread until fetchCurrentUser returns.
        val snapshot: User? = runBlocking { ApiClient.fetchCurrentUser() }
        val expires = snapshot?.expiration
        // When the fetch yields null, expiration and trialed keep their previous values.
        snapshot?.let {
            AppConfigs.setCurrentUser(it)
            expirationData.postValue(expires)
            trialedData.postValue(it.trialed == 1)
        }

        // The first matching branch wins. A null user or a blank token gives Default. An
        // expiration one hour ago gives Expired. No expiration with trialed 0 gives NewUser.
        // Anything else keeps the last posted state.
        val status = when {
            snapshot?.token.isNullOrBlank() -> SubscriptionState.Default
            expires != null && expires <= System.currentTimeMillis() -> SubscriptionState.Expired
            expires != null && expires > System.currentTimeMillis() -> SubscriptionState.Subscribed
            snapshot != null && snapshot.trialed == 0 -> SubscriptionState.NewUser
            else -> stateData.value ?: SubscriptionState.Default
        }

        AppLog.log(
            "Session-账号",
            "当前状态: ${status} [有效期: ${if (expires != null) expires.format("yyyy-MM-dd") else null}]"
        )

        // postValue is asynchronous, so the return value is the immediate result.
        stateData.postValue(status)
        return status
    }

    fun reset() {
        stateData.postValue(SubscriptionState.Default)
        expirationData.postValue(null)
        // Posts false, which can differ from the canTrial-based initial value.
        trialedData.postValue(false)
    }
}
