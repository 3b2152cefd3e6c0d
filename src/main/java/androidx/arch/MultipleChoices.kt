/*
 * ViewModel keeping the current multi-item selection as a LiveData list that observers follow
 * within their owner's lifecycle.
 */
package androidx.arch

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * 多选数据
 */
open class MultipleChoices<T> : ViewModel() {

    protected val choices = MutableLiveData<List<T>>()

    fun observe(owner: LifecycleOwner, observer: Observer<List<T>>) {
        choices.observe(owner, observer)
    }

    fun select(list: List<T>) {
        // Replaces the whole selection rather than merging; must run on the main thread, as
        // LiveData.setValue requires.
        choices.value = list
    }

    fun select(vararg items: T) {
        choices.value = listOf(*items)
    }
}
