package buffers

/**
 * Keeps at most [capacity] entries; adding one more drops the oldest.
 */
class BoundedQueue<T> private constructor(private val capacity: Int) {

    private val entries = ArrayDeque<T>(capacity)

    @Synchronized
    fun add(entry: T) {
        if (entries.size >= capacity) {
            entries.removeFirst()
        }
        entries.addLast(entry)
    }

    companion object {
        @JvmStatic
        fun <T> withCapacity(capacity: Int): BoundedQueue<T> = BoundedQueue(capacity)
    }
}
