package app.splash

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ToastHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.tabs.PagerContainerLayout
import com.bluelinelabs.conductor.Controller
import util.ClassTagUtil

/**
 * Base of the app's screens. The view is built in code on a PagerContainerLayout by createLayout.
 * The controller is a LifecycleOwner (created with its first view, started while attached,
 * destroyed with the controller) and hears the shared message bus while it lives: a dialog's
 * positive result (message 5, arg1 the dialog id, arg2 the button, obj the dialog's data) reaches
 * onRequestResult.
 */
abstract class BaseController : Controller(), LifecycleOwner {

    protected val logTag: String by lazy { ClassTagUtil.tagOf(this) }

    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private var boundViews = 0
    private var pendingBind = false
    private var savedViewState: Bundle? = null

    // The bus holds callbacks weakly; this field keeps the callback alive as long as the controller.
    private val busCallback = Handler.Callback { message ->
        !isDestroyed && !isBeingDestroyed && view != null && handleMessage(message)
    }

    init {
        ToastHelper.addCallback(busCallback)
    }

    protected abstract fun createLayout(container: PagerContainerLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val layout = PagerContainerLayout(container.context)
        createLayout(layout)
        this.savedViewState = savedViewState
        pendingBind = true
        if (lifecycleRegistry.currentState == Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
        return layout
    }

    /**
     * Runs once for each view created, when it is first attached. isFirstBind is true only for
     * the first view this controller builds.
     */
    protected open fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {}

    override fun onAttach(view: View) {
        super.onAttach(view)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        if (pendingBind) {
            pendingBind = false
            onViewBound(view, savedViewState, boundViews++ == 0)
        }
    }

    override fun onDetach(view: View) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        onDestroyView()
        super.onDestroyView(view)
    }

    protected open fun onDestroyView() {}

    override fun onDestroy() {
        if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
        super.onDestroy()
    }

    /**
     * True consumes a back press before the router pops this controller.
     */
    protected open val isBackHandled: Boolean
        get() = false

    override fun handleBack(): Boolean = isBackHandled || super.handleBack()

    /**
     * Leaves this screen: pops it from its router.
     */
    fun goBack(): Boolean = router.popController(this)

    /**
     * A permission request made from this screen (ensurePermissions) ends here: granted only when
     * every permission was.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onPermissionGranted(requestCode)
        } else {
            onPermissionDenied(requestCode)
        }
    }

    protected open fun onPermissionGranted(requestCode: Int) {}

    protected open fun onPermissionDenied(requestCode: Int) {}

    open fun handleMessage(msg: Message): Boolean = when (msg.what) {
        5 -> onRequestResult(msg.arg1, msg.arg2, msg.obj)
        else -> false
    }

    /**
     * A positive dialog result: requestCode is the dialog id, resultCode the button, data the
     * dialog's data. True marks it handled.
     */
    protected open fun onRequestResult(requestCode: Int, resultCode: Int, data: Any?): Boolean = false
}
