package storage

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Shared external storage: the public download folder and whether the storage can be written.
 */
object ExternalStorage {

    @Suppress("DEPRECATION")
    fun downloadDir(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** Mounted writable, and this app has a folder there. */
    fun isUsable(context: Context): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && context.getExternalFilesDir(null) != null
}
