/*
 * Shows a splash screen, then replaces the router root. On the first view bind it launches a
 * coroutine on the main dispatcher. That coroutine runs the subclass's initialize hook and waits
 * three seconds. It then sets the root to PagerController when UserTypes.isSubscriber() is true,
 * else to LoginController. The controller is its own CoroutineScope, so this coroutine lives on
 * the SupervisorJob until onDestroy cancels it.
 */
package app.splash

import android.os.Bundle
import android.view.View
import app.login.LoginController
import app.pager.PagerController
import app.ui.UserTypes
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.setRouterRoot
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseSplashController : BaseController(), CoroutineScope {
    private val job = SupervisorJob()
    private val baseContext = Dispatchers.Main
    override val coroutineContext: CoroutineContext
        get() = baseContext + job

    protected open suspend fun initialize() {}

    private fun createChangeHandler(): Controller {
        return if (UserTypes.isSubscriber()) PagerController() else LoginController()
    }

    /**
     * This cancels the scope's job, stopping a pending initialize or delay. A view destroyed and
     * bound again (a configuration change) keeps it, so the routing still happens.
     */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {
        // Later binds skip the launch, so a rebound view never starts a second timer or a second
        // root change.
        if (isFirstBind) {
            launch {
                initialize()
                delay(3000L)
                withContext(Dispatchers.Main) {
                    this@BaseSplashController.setRouterRoot(createChangeHandler())
                }
            }
        }
    }
}
