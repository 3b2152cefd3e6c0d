/*
 * Registers an activity-result launcher for a lifecycle owner when that owner is created. It uses
 * the registry, contract, callback and counter, which must all be assigned before onCreate runs,
 * and stores the resulting launcher in the launcher field for later launch calls.
 */
package android.app

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.AbsLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.addObserver
import java.util.concurrent.atomic.AtomicInteger

open class ActivityResultObserver<Input, Output> : AbsLifecycleObserver() {

    @JvmField
    var launcher: ActivityResultLauncher<Input>? = null

    lateinit var registry: ActivityResultRegistry
    lateinit var contract: ActivityResultContract<Input, Output>
    lateinit var callback: ActivityResultCallback<Output>
    lateinit var requestCounter: AtomicInteger

    fun setLauncher(launcher: ActivityResultLauncher<Input>?) {
        this.launcher = launcher
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The counter gives each registration its own key: a counter at 3 yields observer_rq#3 and
        // leaves 4 for the next registration.
        setLauncher(
            registry.register(
                "observer_rq#${requestCounter.andIncrement}",
                owner,
                contract,
                callback
            )
        )
        owner.addObserver(this)
    }
}
