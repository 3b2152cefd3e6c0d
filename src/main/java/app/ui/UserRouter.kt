package app.ui

import android.app.Activity
import app.login.LoginController
import app.session.SessionManager
import app.session.SessionManager2
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.xc.nsla.AppConfigs

/**
 * Sign-out: speed-up stops, the account keys and state are cleared, and the router restarts at
 * the login screen.
 */
fun UserTypes.signOut(router: Router, activity: Activity) {
    SessionManager2.stopSession()
    AppConfigs.clearKeys()
    SessionManager.reset()
    router.setRoot(RouterTransaction.with(LoginController()))
}
