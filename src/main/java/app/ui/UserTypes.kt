package app.ui

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.login.LoginController
import app.session.SessionManager
import app.session.SessionManager2
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.xc.nsla.AppConfigs

/**
 * Who is using the app, read from the stored user: signed in or not, and whether the one-time
 * trial is still open. setupRouter signs the user out and restarts the screens at login.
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

    /**
     * Sign-out: speed-up stops, the account keys and state are cleared, and the router restarts
     * at the login screen.
     */
    fun setupRouter(router: Router, activity: Activity) {
        SessionManager2.stopSession()
        AppConfigs.clearKeys()
        SessionManager.reset()
        router.setRoot(RouterTransaction.with(LoginController()))
    }
}
