/*
 * Runs Runnables and coroutines on one scheduled thread pool per instance, and the companion
 * object serves as a shared default instance. The dispatcher and scope are built lazily over that
 * same pool. execute logs pool statistics before each submission, and shutdown stops the pool for
 * good.
 */
package taskrunner

import app.support.Logger2
import app.support.availableProcessors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

abstract class TaskRunner(corePoolSize: Int) {
    /**
     * Uses the default constructor: for example, 8 processors gives max(8, 4) * 16 = 128 core
     * threads.
     */
    companion object : TaskRunner()

    constructor(multiplier: Int = 16, minThreads: Int = 4) :
            this(max(availableProcessors, minThreads) * multiplier)

    private val threadIndex = AtomicInteger(1)

    /**
     * With a scheduled pool, extra tasks wait in its queue rather than growing the pool past
     * corePoolSize.
     */
    private val executor = ScheduledThreadPoolExecutor(corePoolSize, ThreadFactory { r -> newThread(r) })

    val context: CoroutineDispatcher by lazy {
        executor.asCoroutineDispatcher()
    }

    private val scope by lazy {
        CoroutineScope(context)
    }

    /**
     * 执行一个任务
     */
    fun execute(task: Runnable) {
        // After shutdown, tasks are dropped without any error.
        if (!executor.isTerminated && !executor.isShutdown) {
            logPoolStatus()
            executor.execute(task)
        }
    }

    fun logPoolStatus() {
        Logger2.debug(
            "TaskRunner",
            "pool:${executor.poolSize}" +
                    ", core:${executor.corePoolSize}" +
                    ", largest:${executor.largestPoolSize}" +
                    ", max:${executor.maximumPoolSize}" +
                    ", task:${executor.taskCount}" +
                    ", active:${executor.activeCount}" +
                    ", completed:${executor.completedTaskCount}" +
                    ", queue:${executor.queue.size}"
        )
    }

    /**
     * 结束任务并尝试停止工作者线程
     */
    fun shutdown() {
        if (executor.isShutdown) return
        // Interrupts running tasks and discards queued ones.
        executor.shutdownNow()
    }

    private fun newThread(r: Runnable) = Thread(r).apply {
        // Non-daemon threads keep the JVM alive until shutdown is called.
        isDaemon = false
        name = "Task-Thread-${threadIndex.getAndIncrement()}"
        priority = Thread.MAX_PRIORITY
    }
}
