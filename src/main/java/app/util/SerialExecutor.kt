package app.util

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs submitted blocks one after another on a background thread.
 */
class SerialExecutor {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val pending = AtomicInteger()

    /**
     * True from the moment a block is submitted until it and every block queued with it have
     * finished.
     */
    fun isLocked(): Boolean = pending.get() > 0

    fun submit(block: suspend CoroutineScope.() -> Unit): Job {
        pending.incrementAndGet()
        return scope.launch {
            mutex.withLock { block() }
        }.apply {
            invokeOnCompletion { pending.decrementAndGet() }
        }
    }

    /**
     * Cancels the running and the queued blocks; later submits run as usual.
     */
    fun stop() {
        scope.coroutineContext.cancelChildren()
    }
}
