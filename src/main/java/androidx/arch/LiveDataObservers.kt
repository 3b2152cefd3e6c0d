package androidx.arch

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.arch.observe as observeLiveData

/**
 * The LiveDataUtils.kt observers in the call form their callers use: LiveDataUtils.observe(owner, ...).
 * A null owner observes nothing and gives null.
 */
object LiveDataUtils {
    fun <T> observe(owner: LifecycleOwner?, liveData: LiveData<T>, callback: (T) -> Unit): Observer<T>? =
        owner?.observeLiveData(liveData, callback)

    fun <T> observe(textView: TextView, src: LiveData<T>, owner: LifecycleOwner?, getter: (T) -> CharSequence): Observer<T>? =
        owner?.let { textView.observeLiveData(src, it, getter) }

    /**
     * Shows each value as the text (null shows nothing).
     */
    fun <T : CharSequence?> observe(textView: TextView, src: LiveData<T>, owner: LifecycleOwner?): Observer<T>? =
        owner?.let { textView.observeLiveData(src, it) { value -> value ?: "" } }
}
