/*
 * Both helpers hand off to the Kotlin standard library's Throwable functions and are exposed as
 * statics.
 */
package errors

/**
 * Throwable helpers for Java callers.
 */
object ThrowableUtils {
    @JvmStatic
    fun stackTraceToString(throwable: Throwable): String = throwable.stackTraceToString()

    @JvmStatic
    fun addSuppressed(exception: Throwable, suppressed: Throwable) = exception.addSuppressed(suppressed)
}
