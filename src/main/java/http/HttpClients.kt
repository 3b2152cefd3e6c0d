package http

import okhttp3.OkHttpClient

/**
 * The one OkHttpClient the app's services derive from (each service takes newBuilder() of it, so
 * they share its dispatcher and settings). configure edits the shared builder; the client is
 * rebuilt on the next read.
 */
object HttpClients {
    private val builder = OkHttpClient.Builder()

    @Volatile
    private var client: OkHttpClient? = null

    val okHttpClient: OkHttpClient
        get() = client ?: synchronized(this) {
            client ?: builder.build().also { client = it }
        }

    fun configure(block: (OkHttpClient.Builder) -> Unit) {
        synchronized(this) {
            block(builder)
            client = null
        }
    }
}
