/*
 * Helpers for the calling thread, plus a stack trace printer that writes nothing for a null
 * throwable.
 */
package app.support

import java.io.OutputStream

fun currentThread(): Thread = Thread.currentThread()

fun isInterrupted(): Boolean = currentThread().isInterrupted

fun printStackTraceTo(stream: OutputStream, throwable: Throwable?) {
    throwable?.let {
        stream.withPrintStream { printStream ->
            it.printStackTrace(printStream)
        }
    }
}
