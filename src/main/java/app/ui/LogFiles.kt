@file:JvmName("LogFiles")

package app.ui

import android.content.Context
import logging.XLogger
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs the log files that XLogger writes into one zip in the cache dir, named after [name], with
 * [comment] as the zip comment. Gives null when there is no log file or the zip cannot be written.
 */
fun createLogFile(context: Context, name: String, comment: String): File? {
    // Pending lines are written out first, so the zip holds everything logged so far.
    XLogger.flush(true)
    val logDir = File(XLogger.logDir.ifEmpty { File(context.cacheDir, "logs").absolutePath })
    // Startup gives XLogger the cache dir itself, so only the xlog files there are taken.
    val logs = logDir.listFiles { file: File -> file.isFile && file.name.endsWith(".xlog") }
    if (logs.isNullOrEmpty()) return null
    val zip = File(context.cacheDir, "log_${name}_${System.currentTimeMillis()}.zip")
    return try {
        ZipOutputStream(zip.outputStream()).use { out ->
            out.setComment(comment)
            for (log in logs) {
                out.putNextEntry(ZipEntry(log.name).apply { time = log.lastModified() })
                log.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        zip
    } catch (e: Exception) {
        zip.delete()
        null
    }
}
