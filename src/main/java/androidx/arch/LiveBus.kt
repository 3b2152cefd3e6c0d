package androidx.arch

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * With a private constructor only the Default companion can extend this, so LiveBus.post and
 * LiveBus.observe share one bus.
 */
abstract class LiveBus private constructor() {
    private val bus = MutableLiveData<Any?>()

    companion object Default : LiveBus()

    fun observe(owner: LifecycleOwner, observer: Observer<Any?>) {
        bus.observe(owner, observer)
    }

    fun observe(observer: Observer<Any?>) {
        bus.observeForever(observer)
    }

    fun remove(owner: LifecycleOwner) {
        bus.removeObservers(owner)
    }

    fun remove(observer: Observer<Any?>) {
        bus.removeObserver(observer)
    }

    @JvmOverloads
    fun post(value: Any?, checkObservers: Boolean = false) {
        // With no observer registered (no active one, when checked) the value is dropped, not kept
        // for observers added later.
        if (if (checkObservers) bus.hasActiveObservers() else bus.hasObservers()) {
            bus.postValue(value)
        }
    }
}
