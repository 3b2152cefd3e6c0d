/*
 * Base IntentService that sends each non-null intent with a non-empty action to onHandleAction,
 * which by default passes the extras to the abstract overload. Creation brackets the framework
 * call with onBeforeCreate and onAfterCreate. A once-only cleanUp, triggered from onDestroy or
 * onTaskRemoved, undoes the ToastHelper registration.
 */
package android.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ToastHelper
import androidx.annotation.CallSuper
import util.ClassTagUtil
import java.util.concurrent.atomic.AtomicBoolean

public abstract class BaseIntentService protected constructor(name: String) : IntentService(name),
    Handler.Callback {

    protected val TAG: String by lazy { ClassTagUtil.tagOf(this) }
    private val _clean = AtomicBoolean(false)

    protected var isDestroyed: Boolean = false
        private set

    val context: Context
        get() = this

    protected open fun cleanUp() {
        if (!_clean.get()) {
            onCleanUp()
            _clean.set(true)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Once destroyed, every message is reported unhandled.
        return !isDestroyed && handle(msg)
    }

    protected open fun onAfterCreate() {}

    protected open fun onBeforeCreate() {
        ToastHelper
            .defaultInstance
            .addCallback(this)
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    @CallSuper
    protected open fun onCleanUp() {
        ToastHelper
            .defaultInstance
            .removeCallback(this)
    }

    override fun onCreate() {
        onBeforeCreate()
        super.onCreate()
        onAfterCreate()
    }

    @CallSuper
    override fun onDestroy() {
        cleanUp()
        super.onDestroy()
        // Set after the framework destroy, so handle is still reachable while onCleanUp runs.
        isDestroyed = true
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val action = intent.action
        if (action.isNullOrEmpty()) return
        onHandleAction(action, intent)
    }

    protected open fun onHandleAction(action: String?, intent: Intent) {
        onHandleAction(action, intent.extras)
    }

    protected abstract fun onHandleAction(action: String?, extras: Bundle?)

    override fun onTaskRemoved(rootIntent: Intent?) {
        // The cleanup flag makes the later onDestroy skip onCleanUp.
        cleanUp()
        super.onTaskRemoved(rootIntent)
    }

    protected open fun handle(msg: Message): Boolean {
        return false
    }
}
