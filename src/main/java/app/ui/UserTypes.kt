package app.ui

import androidx.lifecycle.MutableLiveData
import com.xc.nsla.AppConfigs

/**
 * Who is using the app, read from the stored user: signed in or not, and whether the one-time
 * trial is still open. Signing out (signOut) is in UserRouter.kt.
 */
object UserTypes {

    /** No user is signed in. */
    const val TYPE_GUEST = 0

    /** A signed-in user who has not used the trial yet. */
    const val TYPE_NEW = 1

    /** A signed-in user who has used the trial. */
    const val TYPE_MEMBER = 2

    private val mobileData by lazy { MutableLiveData<String?>(AppConfigs.currentMobile) }

    fun currentMobile(): MutableLiveData<String?> = mobileData

    /**
     * Signed in: a user with a token is stored.
     */
    fun isSubscriber(): Boolean = !AppConfigs.currentUser?.token.isNullOrBlank()

    /**
     * The account's own holder, signed in on this device, manages its devices itself.
     */
    fun isAdmin(): Boolean = isSubscriber()

    /**
     * The trial is still open unless the stored user has taken it.
     */
    fun canTrial(): Boolean = AppConfigs.currentUser?.trialed != 1

    fun isTrialEligible(): Boolean = isSubscriber() && canTrial()

    fun isVip(): Boolean = isTrialEligible()

    fun currentType(): Int = when {
        !isSubscriber() -> TYPE_GUEST
        canTrial() -> TYPE_NEW
        else -> TYPE_MEMBER
    }
}
