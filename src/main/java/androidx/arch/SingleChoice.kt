/*
 * ViewModel keeping one selected item as LiveData; select replaces it and lifecycle-bound
 * observers receive the new value.
 */
package androidx.arch

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * 单选数据
 */
open class SingleChoice<T>: ViewModel() {

    protected val choice = MutableLiveData<T>()

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        choice.observe(owner, observer)
    }

    fun select(item: T) {
        // Uses LiveData.setValue, so call from the main thread.
        choice.value = item
    }
}
