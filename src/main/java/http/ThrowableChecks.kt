package http

import java.net.SocketException
import java.net.UnknownHostException

object ThrowableChecks {
    /**
     * True when the failure says the network or host could not be reached (no route, refused
     * connection, unknown host), which a later retry on a working network may get past.
     */
    @JvmStatic
    fun isRetryable(error: Throwable): Boolean =
        error is SocketException || error is UnknownHostException
}
