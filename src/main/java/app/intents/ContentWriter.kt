package app.intents

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore.MediaColumns
import android.text.format.DateUtils
import fileutil.FileUtils
import java.io.OutputStream

/**
 * Opens [uri] for writing, executes [block], and closes the stream after the operation, returning [default] when output cannot be opened.
 */
fun <T> ContentResolver.writeToUri(
    uri: Uri,
    default: T,
    block: OutputStream.() -> T
) = openOutputStream(uri)?.let { stream ->
    FileUtils.write(stream, default) { out: OutputStream ->
        out.block().also {
            FileUtils.close(out)
        }
    }
} ?: default

/**
 * Inserts [template] into [contentUri] and writes content to it with [block].
 *
 * On Android Q and above the row starts with [MediaColumns.IS_PENDING] enabled and flipped
 * back to `0` after a successful write. [MediaColumns.DATE_EXPIRES] is set to 24 hours in
 * the future and cleared after the write.
 *
 * On failure the row is deleted and the function returns `null`.
 */
fun ContentResolver.insertAndWrite(
    contentUri: Uri,
    template: ContentValues,
    block: OutputStream.() -> Boolean
): Uri? {
    val table = ContentValues(template)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        table.put(MediaColumns.IS_PENDING, 1)
        table.put(MediaColumns.DATE_EXPIRES, (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) / 1000)
    }
    val path = insert(contentUri, table) ?: return null
    val stream = openOutputStream(path) ?: run {
        delete(path, null, null)
        return null
    }
    try {
        if (stream.block()) {
            FileUtils.close(stream)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                table.clear()
                table.put(MediaColumns.IS_PENDING, 0)
                table.putNull(MediaColumns.DATE_EXPIRES)
                update(path, table, null, null)
            }
            return path
        }
    } catch (ex: Throwable) {
        ex.printStackTrace()
    } finally {
        FileUtils.closeQuietly(stream)
    }
    delete(path, null, null)
    return null
}
