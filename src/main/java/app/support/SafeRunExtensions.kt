/*
 * Kotlin extension forms of the SafeRunKt helpers: each passes the receiver block, its arguments
 * and the optional error callback straight through.
 */
package app.support

/*
 * Kotlin forms of the helpers in SafeRunKt (extension calls on the block).
 */

fun (() -> Any?).tryRun(onError: ((Throwable) -> Unit)? = null): Boolean =
    SafeRunKt.tryRun(this, onError)

fun <T> ((T) -> Any?).tryApply(arg: T, onError: ((Throwable) -> Unit)? = null): Boolean =
    SafeRunKt.tryApply(this, arg, onError)

/**
 * The helper's result is cast to R? unchecked; with R erased, the cast itself does no check at run
 * time.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> ((T) -> R).tryCompute(arg: T, onError: ((Throwable) -> Unit)? = null): R? =
    SafeRunKt.tryCompute(this, arg, onError) as R?

fun <A, B> ((A, B) -> Any?).tryBiApply(first: A, second: B, onError: ((Throwable) -> Unit)? = null): Boolean =
    SafeRunKt.tryBiApply(this, first, second, onError)

@Suppress("UNCHECKED_CAST")
fun <A, B, R> ((A, B) -> R).tryBiCompute(first: A, second: B, onError: ((Throwable) -> Unit)? = null): R? =
    SafeRunKt.tryBiCompute(this, first, second, onError) as R?
