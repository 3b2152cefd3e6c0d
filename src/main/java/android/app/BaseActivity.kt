/*
 * Base activity that runs creation as a fixed sequence of hooks: onBeforeCreate, the framework
 * create, back-callback registration, onCreateView, then onAfterCreate, which feeds the launch
 * intent to onIntent and onAction. Subclasses supply their view through onCreateContentView,
 * handle messages through handle, and react to permission results through the granted or refused
 * hooks. Cleanup runs once through cleanUp, guarded by a flag, from onDestroy. Before anything
 * else, the base context is wrapped with the subclass's display metrics and config callback.
 */
package android.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ToastHelper
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import content.wrap
import app.support.Logger2
import util.ClassTagUtil
import java.util.concurrent.atomic.AtomicBoolean

public abstract class BaseActivity : AppCompatActivity(), Handler.Callback {

    protected val TAG: String by lazy { ClassTagUtil.tagOf(this) }

    open val destroyable: Boolean
        get() = true

    protected open val displayMetrics: DisplayMetrics?
        get() = null

    /**
     * Enabled from the start, and forwards every dispatcher back event to this activity's
     * onBackPressed override.
     */
    protected val backPressed: OnBackPressedCallback

    private val _clean = AtomicBoolean(false)

    var isActive: Boolean = false
        private set

    init {
        backPressed =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@BaseActivity.onBackPressed()
                }
            }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(wrap(newBase, displayMetrics) { config(it) })
    }

    /**
     * Runs onCleanUp only while the flag is unset, then sets it, so a repeat call does nothing.
     */
    protected open fun cleanUp() {
        if (!_clean.get()) {
            onCleanUp()
            _clean.set(true)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Once the activity is destroyed, every message is reported unhandled without reaching
        // handle.
        return !isDestroyed && handle(msg)
    }

    @CallSuper
    protected open fun onAfterCreate(savedInstanceState: Bundle?) {
        intent?.let { onIntent(it) }
    }

    protected open fun onAction(action: String?, extras: Bundle?) {}

    override fun onBackPressed() {
        // A destroyable activity always finishes; otherwise it tries to move its task to the back
        // and finishes only if that fails.
        if (destroyable || !moveTaskToBack(false)) finish()
    }

    /**
     * Registers this activity with the shared ToastHelper; the matching removal happens in
     * onCleanUp.
     */
    protected open fun onBeforeCreate(savedInstanceState: Bundle?) {
        ToastHelper.defaultInstance.addCallback(this)
    }

    @CallSuper
    protected open fun onCleanUp() {
        ToastHelper.defaultInstance.removeCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onBeforeCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressed)
        onCreateView(savedInstanceState)
        onAfterCreate(savedInstanceState)
    }

    @CallSuper
    protected open fun onCreateView(savedInstanceState: Bundle?) {
        val view = onCreateContentView(savedInstanceState)
        // With no view from onCreateContentView, neither onViewCreated nor setContentView runs.
        if (view == null) return
        onViewCreated(view, savedInstanceState)
        setContentView(view)
    }

    override fun onDestroy() {
        Logger2.trace(TAG, "onDestroy")
        cleanUp()
        super.onDestroy()
    }

    protected open fun onIntent(intent: Intent) {
        val action = intent.action
        // Intents with a null or empty action are ignored.
        if (action.isNullOrEmpty()) return
        onAction(action, intent)
    }

    protected open fun onAction(action: String?, intent: Intent) {
        onAction(action, intent.extras)
    }

    override fun onNewIntent(intent: Intent) {
        Logger2.trace(TAG, "onNewIntent")
        super.onNewIntent(intent)
        onIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Logger2.trace(TAG, "onPause")
        isActive = false
        super.onPause()
    }

    protected open fun onPermissionsGranted(requestCode: Int) {}

    @RequiresApi(api = 23)
    protected open fun onPermissionsRefused(requestCode: Int, permissions: Array<String>) {
        requestPermissions(permissions, requestCode)
    }

    protected open fun onPermissionsRefused(requestCode: Int) {}

    @RequiresApi(api = 23)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // A request code registered through the activity result registry is answered there, with
        // the permissions and grants packed as the multiple-permissions contract expects, and the
        // hooks below are skipped.
        if (activityResultRegistry.dispatchResult(requestCode, RESULT_OK,
                Intent()
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS,
                        permissions)
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS,
                        grantResults))) return
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The returned array is treated as the denied set: empty means all were granted; otherwise
        // the rationale subset decides which refusal hook runs.
        val deniedPermissions = PermissionUtils.filterGrantedPermissions(permissions, grantResults)
        if (deniedPermissions.isEmpty()) {
            onPermissionsGranted(requestCode)
            return
        }
        val rationalePermissions = PermissionUtils.getRationalePermissions(this, *deniedPermissions)
        if (rationalePermissions.isEmpty()) {
            onPermissionsRefused(requestCode)
            return
        }
        // By default this overload asks again for the rationale permissions under the same request
        // code.
        onPermissionsRefused(requestCode, rationalePermissions)
    }

    override fun onResume() {
        super.onResume()
        // isActive is true only between onResume and onPause.
        isActive = true
    }

    @RequiresApi(api = 23)
    protected open fun requestPermissions(requestCode: Int, vararg permissions: String): Boolean {
        val deniedPermissions = PermissionUtils.getDeniedPermissions(this, *permissions)
        if (deniedPermissions.isEmpty()) return true
        requestPermissions(permissions, requestCode)
        return false
    }

    protected open fun config(configuration: Configuration): Boolean {
        return false
    }

    protected open fun handle(msg: Message): Boolean {
        return false
    }

    protected open fun onCreateContentView(savedInstanceState: Bundle?): View? {
        return null
    }

    @MainThread
    protected open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
}
