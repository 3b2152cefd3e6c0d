package util.zip

import common.collectBytes
import fileutil.copyStream
import fileutil.useCloseable
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.GZIPInputStream

/**
 * Opens a GZIPInputStream to read gzip-compressed data from the input stream.
 *
 * @receiver [InputStream] The input stream containing gzip-compressed data.
 * @return [GZIPInputStream] The resulting gzip input stream.
 */
fun InputStream.openGzip(): GZIPInputStream = GZIPInputStream(this)

/**
 * Passes a GZIPInputStream over the input stream to [handler] through [useCloseable].
 *
 * @receiver [InputStream] The input stream containing gzip-compressed data.
 * @param T The type of the result of the function.
 * @param defaultValue The value handed to [useCloseable] together with [handler].
 * @param handler A function that processes the GZIPInputStream.
 * @return The value returned by [useCloseable].
 */
fun <T> InputStream.useGzip(defaultValue: T, handler: (GZIPInputStream) -> T): T =
    this.openGzip().useCloseable(defaultValue, handler)

/**
 * Copies data from a gzip-compressed input stream to a regular output stream, reporting progress.
 *
 * @receiver [InputStream] The input stream containing gzip-compressed data.
 * @param out The output stream to write uncompressed data to.
 * @param bufferSize Size of the buffer used during copying.
 * @param progress Optional callback to report copying progress.
 * @return `true` if the copy completed, `false` otherwise.
 */
fun InputStream.copyGzip(out: OutputStream, bufferSize: Int, progress: ((Long) -> Unit)?): Boolean =
    this.useGzip(false) { input -> input.copyStream(out, bufferSize, progress) != -1L }

/**
 * Decompresses gzip-compressed data from an input stream into a byte array.
 *
 * @receiver [InputStream] The input stream containing gzip-compressed data.
 * @param bufferSize Size of the buffer used during copying.
 * @param progress Optional callback to report copying progress.
 * @return The decompressed data as a byte array.
 */
fun InputStream.gunzipToBytes(bufferSize: Int, progress: ((Long) -> Unit)?): ByteArray =
    collectBytes { copyGzip(it, bufferSize, progress) }
