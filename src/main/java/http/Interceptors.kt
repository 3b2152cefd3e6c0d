package http

import android.util.Log
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * The interceptors configureClient puts on the shared client.
 */
object Interceptors {
    private const val TAG = "HTTP"

    /** Asks for JSON unless the request already says what it accepts. */
    fun headerInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        if (request.header("Accept") != null) {
            chain.proceed(request)
        } else {
            chain.proceed(request.newBuilder().header("Accept", "application/json").build())
        }
    }

    /** Logs each request and response in full, bodies included. */
    fun loggingInterceptor(): Interceptor =
        HttpLoggingInterceptor { message -> Log.d(TAG, message) }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

    /** Logs one line per exchange: method, URL, status and the time it took. */
    fun responseInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        Log.i(TAG, "${request.method} ${request.url} -> ${response.code} (${(System.nanoTime() - start) / 1_000_000} ms)")
        response
    }

    /** Sends request bodies gzip-compressed, marked with Content-Encoding: gzip. */
    fun gzipInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val body = request.body
        if (body == null || request.header("Content-Encoding") != null) {
            chain.proceed(request)
        } else {
            val gzipped = object : RequestBody() {
                override fun contentType(): MediaType? = body.contentType()

                override fun contentLength(): Long = -1

                override fun writeTo(sink: BufferedSink) {
                    GzipSink(sink).buffer().use { body.writeTo(it) }
                }
            }
            chain.proceed(
                request.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(request.method, gzipped)
                    .build()
            )
        }
    }
}
