package fileutil

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies this stream into [output] with a buffer of [bufferSize] bytes, reporting the bytes copied
 * so far after each block. Returns the total.
 */
fun InputStream.copyStreamTo(
    output: OutputStream,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    progressCallback: ((Long) -> Unit)? = null
): Long {
    var total = 0L
    forEachChunk(bufferSize) { count, buffer ->
        output.write(buffer, 0, count)
        total += count
        progressCallback?.invoke(total)
    }
    output.flush()
    return total
}

/**
 * Reads this stream to its end in blocks of [blockSize] bytes, handing each block's length and
 * buffer to [action]. Returns the number of bytes read.
 */
fun InputStream.forEachChunk(blockSize: Int, action: (Int, ByteArray) -> Unit): Long {
    val buffer = ByteArray(blockSize)
    var total = 0L
    while (true) {
        val count = read(buffer)
        if (count < 0) break
        action(count, buffer)
        total += count
    }
    return total
}

/**
 * Runs [block] with this stream and closes it; an error is printed and gives [fallbackValue].
 */
fun <S : Closeable, T> S.useStream(fallbackValue: T, block: (S) -> T): T {
    return try {
        use(block)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        fallbackValue
    }
}
