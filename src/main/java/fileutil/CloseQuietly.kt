package fileutil

/**
 * Closes this, ignoring a null receiver and any error from close.
 */
fun AutoCloseable?.closeQuietly() {
    try {
        this?.close()
    } catch (e: Exception) {
        // Nothing to do: the resource is gone either way.
    }
}
