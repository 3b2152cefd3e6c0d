package http

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Media types and the empty body shared by the request and response converters.
 */
object MediaTypes {
    private val TEXT: MediaType = "text/plain; charset=utf-8".toMediaType()
    private val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
    private val BINARY: MediaType = "application/octet-stream".toMediaType()
    private val EMPTY = ByteArray(0)

    @JvmStatic
    fun textMediaType(): MediaType = TEXT

    @JvmStatic
    fun jsonMediaType(): MediaType = JSON

    @JvmStatic
    fun binaryMediaType(): MediaType = BINARY

    @JvmStatic
    fun emptyBytes(): ByteArray = EMPTY
}
