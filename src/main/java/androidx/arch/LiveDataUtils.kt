
package androidx.arch

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 协程中挂起等待此 LiveData 首次更新后获取值
 * - post value 会在 main 线程更新
 */
suspend fun <T : Any> LiveData<T>.await(): T {
    // LiveData observers may only be added and removed on the main thread.
    return withContext(Dispatchers.Main.immediate) {
        suspendCancellableCoroutine { continuation ->
            val observer = object : Observer<T> {
                // Removing before resuming keeps a later update from resuming the continuation a
                // second time.
                override fun onChanged(value: T) {
                    removeObserver(this)
                    continuation.resume(value)
                }
            }

            // If a value is already set, it is delivered at once and returned without waiting.
            observeForever(observer)

            // On cancellation the observer is removed so it does not keep the LiveData or the
            // coroutine alive.
            continuation.invokeOnCancellation {
                removeObserver(observer)
            }
        }
    }
}

/**
 * 合并两个 LiveData，任一更新时用两者当前值计算结果（另一方尚无值时传入 null）
 */
@Suppress("UNCHECKED_CAST")
fun <A, B, R> LiveData<A>.combine(other: LiveData<B>, function: (A, B) -> R): LiveData<R> {
    // The mediator observes its sources only while it has active observers itself.
    return MediatorLiveData<R>().apply {
        addSource(this@combine) { a ->
            value = function.invoke(a, other.value as B)
        }
        addSource(other) { b ->
            value = function.invoke(this@combine.value as A, b)
        }
    }
}

/**
 * 观察 LiveData，第二个参数是回调方法
 * - 优先使用方法返回的对象引用，方法生命周期跟随 owner 生命周期（使用弱引用则方法可能被垃圾回收）
 * - Lifecycle 状态改变为 Lifecycle.Event.ON_DESTROY 时移除观察者
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, callback: (T) -> Unit): Observer<T> =
    Observer<T> { callback(it) }.also { liveData.observe(this, it) }

/**
 * ## 观察借口更新的数据，显示到文本中
 * @param src 待观察的数据源
 * @param owner 生命周期观察者，此方法模式返回 context as LifecycleOwner，如果 context 并没有实现 LifecycleOwner 此方法会崩溃
 */
fun TextView.observe(
    src: LiveData<CharSequence>,
    owner: LifecycleOwner = context as LifecycleOwner,
): Observer<CharSequence> = owner.observe(src) { text = it }


/**
 * 观察 LiveData，第二个参数是回调方法
 * - 优先使用方法返回的对象引用，方法生命周期跟随 owner 生命周期（使用弱引用则方法可能被垃圾回收）
 * - Lifecycle 状态改变为 Lifecycle.Event.ON_DESTROY 时移除观察者
 */
fun <T> LifecycleOwner.observeNotNull(liveData: LiveData<T>, callback: (T) -> Unit): Observer<T> =
    Observer<T> { if (it != null) callback(it) }.also { liveData.observe(this, it) }

/**
 * ## 观察借口更新的数据，显示到文本中
 * @param src 待观察的数据源
 * @param owner 生命周期观察者，此方法模式返回 context as LifecycleOwner，如果 context 并没有实现 LifecycleOwner 此方法会崩溃
 */
fun <T : Any?> TextView.observe(
    src: LiveData<T>,
    owner: LifecycleOwner = context as LifecycleOwner,
    getter: (T) -> CharSequence
): Observer<T> =
     owner.observe(src){text = getter(it)}
