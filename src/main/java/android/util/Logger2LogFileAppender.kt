package android.util

import app.context.ApplicationHolder
import app.support.Logger2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends every Logger2 entry, one line each, to logger2.log in the app's cache dir (debug
 * builds only).
 */
object Logger2LogFileAppender : Logger2.Appender {

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private val file: File by lazy { File(ApplicationHolder.getApplication().cacheDir, "logger2.log") }

    @JvmStatic
    fun attach(logger: Logger2): Boolean = logger.addAppender(this)

    @Synchronized
    override fun append(level: Int, tag: String, message: String) {
        runCatching {
            file.appendText("${timeFormat.format(Date())} $level/$tag: $message\n")
        }.onFailure { it.printStackTrace() }
    }
}
