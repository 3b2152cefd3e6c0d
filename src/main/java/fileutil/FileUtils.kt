package fileutil

import java.io.Closeable

/** Stream helpers in the call form ContentWriter uses. */
object FileUtils {
    /** Runs [block] on [stream]; an exception gives [default]. The stream is closed in every case. */
    fun <S : Closeable, T> write(stream: S, default: T, block: (S) -> T): T =
        try {
            block(stream)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        } finally {
            stream.closeQuietly()
        }

    fun close(stream: Closeable) = stream.close()

    fun closeQuietly(stream: Closeable?) = stream.closeQuietly()
}
