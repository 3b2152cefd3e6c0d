package app.task

/** A unit of work that belongs to at most one [TaskQueue] at a time. */
public abstract class Task(
  public val name: String,
  val isDaemon: Boolean = true,
) {
  /** Returns the queue containing this task, or null if this task isn't in a queue. */
  public var queue: TaskQueue? = null
    set(queue) {
      if (field === queue) return // No change.
      // Only null to a queue, or the same queue again, is allowed; any other change throws.
      check(null == field) { "task is in multiple queues" }
      field = queue
    }

  public var delayNanos: Long = -1L

  public abstract fun execute(): Long

  override fun toString(): String = name
}
