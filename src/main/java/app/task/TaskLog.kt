package app.task

import java.util.logging.Logger

/** Logs [message] for [task] on [queue] at FINE level. */
public fun logTaskEvent(logger: Logger, task: Task, queue: TaskQueue, message: String) {
  // Messages are padded to 22 characters so task names line up.
  logger.fine("${queue.originator} ${String.format("%-22s", message)}: ${task.name}")
}

/** Formats [elapsedNanos] showing this value using the largest necessary units. */
public fun formatDuration(elapsedNanos: Long): String {
  val result =
    when {
      // Negative values subtract half a unit, so rounding goes away from zero: -1_500 ns gives "-2
      // µs".
      elapsedNanos <= -999_500_000L -> "${(elapsedNanos - 500_000_000) / 1_000_000_000} s "
      elapsedNanos <= -999_500L -> "${(elapsedNanos - 500_000) / 1_000_000} ms"
      elapsedNanos <= 0L -> "${(elapsedNanos - 500) / 1_000} µs"
      // 999_499 ns gives "999 µs", but 999_500 ns gives "1 ms".
      elapsedNanos < 999_500L -> "${(elapsedNanos + 500) / 1_000} µs"
      elapsedNanos < 999_500_000L -> "${(elapsedNanos + 500_000) / 1_000_000} ms"
      else -> "${(elapsedNanos + 500_000_000) / 1_000_000_000} s "
    }

  // Seconds carry a trailing space so every unit is two characters wide.
  return String.format("%6s", result)
}
