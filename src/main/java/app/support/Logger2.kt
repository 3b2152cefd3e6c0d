/*
 * Formats log calls and sends each resulting row to every registered Appender in the order they
 * were added, with the companion object serving as the shared instance. A call to log filters by
 * level, resolves the tag, formats the message with String.format when arguments are given, and
 * emits it along with the throwable's stack text. When noWrap is false the output is framed: a top
 * border, the thread name and caller frames from logStackTrace, the message split into rows by
 * writeChunked, and a bottom border. initialize sets the base tag once, and log does nothing while
 * no appender is registered.
 */
package app.support

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import strings.hasText

/**
 * Logger that writes framed messages to the registered [Appender]s.
 */
abstract class Logger2 {
    /**
     * Receives each emitted row; one log call can produce several append calls with the same level
     * and tag.
     */
    fun interface Appender {
        fun append(level: Int, tag: String, message: String)
    }

    /**
     * Flipped by initialize, so only its first call sets the tag.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    private val appenders: ArrayList<Appender> = ArrayList()
    /**
     * Base tag put in front of every per-call tag; it stays empty until initialize runs.
     */
    private var tag: String = ""
    private val minLevel: Int = VERBOSE
    private val noWrap: Boolean = true
    private var showThread: Boolean = true
    /**
     * Number of frames printed when a call passes a null depth, as trace does.
     */
    private var stackDepth: Int = 2
    /**
     * Extra frames skipped beyond the logger's own when a call passes a null offset.
     */
    private var stackOffset: Int = 0

    /**
     * Splits one line into rows of at most MAX_WRAP_COLUMN characters, each prefixed by the
     * vertical bar and a space; a 400-character line gives rows of 166, 166 and 68 characters, and
     * an empty line gives no row at all.
     */
    private fun writeChunked(level: Int, tag: String, message: String) {
        var offset = 0

        while (offset < message.length) {
            val content = buildString(capacity = MAX_WRAP_COLUMN + 4) {
                append(BOX_VERTICAL_LINE)
                append(' ')
                append(message, offset, min(message.length, offset + MAX_WRAP_COLUMN))
            }

            emit(level, tag, content)

            offset += MAX_WRAP_COLUMN
        }
    }

    private fun emit(level: Int, tag: String, body: String) {
        appenders.forEach { appender -> appender.append(level, tag, body) }
    }

    /**
     * Without wrapping, the whole text goes out as one row; otherwise each line break starts a new
     * line, which writeChunked may split further.
     */
    private fun emitMessage(priority: Int, tag: String, message: String) {
        if (noWrap) {
            emit(priority, tag, message)
        } else {
            message.lines().forEach { line ->
                writeChunked(priority, tag, line)
            }
        }
    }

    /**
     * Emits the thread header and up to depth caller frames, outermost first, and returns the
     * clipped frame count, which log uses to decide whether a separator follows.
     */
    private fun logStackTrace(
        priority: Int,
        tag: String,
        offset: Int?,
        depth: Int?,
    ): Int {
        val thread = currentThread()

        if (showThread) {
            emit(priority, tag, "$BOX_VERTICAL_LINE Thread: ${thread.name}")
            emit(priority, tag, BOX_MIDDLE_BORDER)
        }

        // A zero or negative depth prints only the thread header; the level shortcuts pass 0 by
        // default, so they print no frames.
        var bound = depth ?: stackDepth
        if (bound <= 0) {
            return bound
        }

        // skip the frames of this logger's own calls
        val internal = (offset ?: stackOffset) + 6
        val elements = thread.stackTrace
        // Clips the count so that no index runs past the end of the trace; with depth 2, offset 0
        // and a 7-element trace, 2 + 6 exceeds 7, so the bound drops to 1.
        if (bound + internal > elements.size) {
            bound = elements.size - internal
        }

        // Counts down so the outermost frame prints first: with bound 2 and internal 6, index 7
        // prints with no indent, then index 6 follows, indented by three spaces.
        for (i in bound downTo 1) {
            val entry = i + internal - 1

            if (entry < elements.size) {
                val element = elements[entry]
                val line = buildString {
                    append(BOX_VERTICAL_LINE)
                    append(' ')
                    // indent deeper frames
                    appendRepeated(this, ' ', (bound - i) * 3)
                    append(kotlinx.reflect.Reflector.simpleName(element.className))
                        .append(".")
                        .append(element.methodName)
                        .append(" ")
                        .append(" (")
                        .append(element.fileName)
                        .append(":")
                        .append(element.lineNumber)
                        .append(")")
                }

                emit(priority, tag, line)
            }
        }

        return bound
    }

    /**
     * Returns the result of ArrayList.add, which is true for every call, duplicates included.
     */
    fun addAppender(appender: Appender): Boolean = appenders.add(appender)

    fun initialize(tag: String) {
        // getAndSet lets the setup run only once; later calls keep the first tag even when they
        // pass another.
        if (initialized.getAndSet(true)) {
            return
        }

        this.tag = tag
        showThread = true
        stackDepth = 2
        stackOffset = 0
    }

    /**
     * Holds this instance's monitor for the whole call, so the rows of concurrent calls on one
     * logger do not interleave.
     */
    @Synchronized
    fun log(
        level: Int,
        tag: String,
        message: String,
        vararg args: Any?,
        t: Throwable?,
        offset: Int?,
        depth: Int?,
    ) {
        // Nothing is emitted when the level is below minLevel or no appender is registered; a call
        // tag joins the base tag with a dash, so base App and tag Net give App-Net, and an empty
        // call tag uses the base tag alone.
        Unit
            .takeIf { level >= minLevel && appenders.isNotEmpty() }
            ?.let {
                (if (tag.isEmpty()) this.tag else "${this.tag}-$tag")
                    .also { tag ->
                        if (!noWrap) {
                            emit(level, tag, BOX_TOP)
                            // The separator under the caller frames appears only when
                            // logStackTrace returned a positive count.
                            if (logStackTrace(level, tag, offset, depth) > 0) {
                                emit(level, tag, BOX_MIDDLE_BORDER)
                            }
                        }

                        message.let { msg ->
                            (when (args.isNotEmpty()) {
                                // Formatting runs only when arguments are given, so a message
                                // containing a percent sign passes through unchanged without them.
                                true -> String.format(msg, *args)
                                else -> msg
                            }).also { formatted ->
                                emitMessage(level, tag, formatted)
                            }
                        }

                        // Stack text is emitted only for a throwable that isIgnorable rejects, and
                        // only when that text has content.
                        t?.takeUnless(Throwable::isIgnorable)
                            ?.let { error ->
                                error.stackTraceText()
                                    .asText()
                                    .takeIf(String::hasText)
                                    ?.let { stackTrace ->
                                        emitMessage(level, tag, stackTrace)
                                    }
                            }

                        if (!noWrap) {
                            emit(level, tag, BOX_BOTTOM)
                        }
                    }
            }
    }

    /**
     * Logs at ERROR; like the other level shortcuts, it passes offset and depth 0 unless the
     * caller gives them.
     */
    fun error(
        tag: String,
        message: String,
        vararg args: Any?,
        throwable: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = ERROR,
            tag = tag,
            message = message,
            args = *args,
            t = throwable,
            offset = stackOffset,
            depth = stackDepth
        )
    }

    fun warn(
        tag: String,
        message: String,
        vararg args: Any?,
        t: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = WARN,
            tag = tag,
            message = message,
            args = *args,
            t = t,
            offset = stackOffset,
            depth = stackDepth
        )
    }

    fun info(
        tag: String,
        message: String,
        vararg args: Any?,
        t: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = INFO,
            tag = tag,
            message = message,
            args = *args,
            t = t,
            offset = stackOffset,
            depth = stackDepth
        )
    }

    fun debug(
        tag: String,
        message: String,
        vararg args: Any?,
        t: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = DEBUG,
            tag = tag,
            message = message,
            args = *args,
            t = t,
            offset = stackOffset,
            depth = stackDepth
        )
    }

    fun verbose(
        tag: String,
        message: String,
        vararg args: Any?,
        t: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = VERBOSE,
            tag = tag,
            message = message,
            args = *args,
            t = t,
            offset = stackOffset,
            depth = stackDepth,
        )
    }

    fun fatal(
        tag: String,
        message: String,
        vararg args: Any?,
        throwable: Throwable? = null,
        stackOffset: Int? = 0,
        stackDepth: Int? = 0,
    ) {
        log(
            level = ASSERT,
            tag = tag,
            message = message,
            args = *args,
            t = throwable,
            offset = stackOffset,
            depth = stackDepth
        )
    }

    /**
     * Verbose entry that also prints the caller's frames (the instance's stackDepth).
     */
    fun trace(tag: String, message: String, vararg args: Any?, throwable: Throwable? = null) {
        // Passing null for both offset and depth makes logStackTrace fall back to the instance's
        // stackOffset as well as its stackDepth.
        log(
            level = VERBOSE,
            tag = tag,
            message = message,
            args = *args,
            t = throwable,
            offset = null,
            depth = null,
        )
    }

    /**
     * The companion is itself a Logger2, so calls made through the class name share one appender
     * list and one tag.
     */
    companion object : Logger2() {
        private const val VERBOSE = 2
        private const val DEBUG = 3
        private const val INFO = 4
        private const val WARN = 5
        private const val ERROR = 6
        private const val ASSERT = 7

        /**
         * Width of message text per wrapped row; a full row is the bar, a space and up to this
         * many characters.
         */
        private const val MAX_WRAP_COLUMN = 166
        /**
         * Border runs are two longer than the text width, covering the bar and the space in front
         * of each row.
         */
        private const val BOX_BORDER_LENGTH = MAX_WRAP_COLUMN + 2
        private const val BOX_VERTICAL_LINE = '\u2502'

        private val BOX_HORIZONTAL_LINE: String = repeatChar('\u2500', BOX_BORDER_LENGTH)
        private val BOX_HORIZONTAL_DASHED_LINE: String = repeatChar('\u2504', BOX_BORDER_LENGTH)

        private val BOX_TOP: String = "\u250c" + BOX_HORIZONTAL_LINE + "\u2510"

        private val BOX_MIDDLE_BORDER: String = "\u251c" + BOX_HORIZONTAL_DASHED_LINE + "\u2524"

        private val BOX_BOTTOM: String = "\u2514" + BOX_HORIZONTAL_LINE + "\u2518"
    }
}
