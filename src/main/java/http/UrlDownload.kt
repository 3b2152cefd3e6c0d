package http

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * GETs this URL and, on HTTP 200, hands the content length (-1 when unknown) and the body stream to
 * [reader]. The request can be configured first by [request]. Returns the HTTP status code.
 */
fun URL.download(
    request: ((HttpURLConnection) -> Unit)?,
    reader: (Long, InputStream) -> Unit
): Int {
    val connection = openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        request?.invoke(connection)
        val code = connection.responseCode
        if (code == HttpURLConnection.HTTP_OK) {
            connection.inputStream.use { reader(connection.contentLengthLong, it) }
        }
        return code
    } finally {
        connection.disconnect()
    }
}
