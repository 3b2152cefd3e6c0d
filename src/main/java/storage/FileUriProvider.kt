package storage

import android.content.Context
import android.net.Uri
import android.os.StatFs
import androidx.core.content.FileProvider
import java.io.File

/**
 * File access helpers: content Uris through the app's FileProvider (authority "<package>.fileprovider",
 * paths in res/xml/file_provider_paths.xml) and free space of a folder.
 */
object FileUriProvider {

    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    /**
     * Free bytes on the volume of the given path, or 0 when it cannot be read.
     */
    @JvmStatic
    fun freeSpace(path: String): Long {
        return try {
            StatFs(path).availableBytes
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
    }
}
