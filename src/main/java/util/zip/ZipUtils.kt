package util.zip

import android.os.Build
import util.PathResolver
import fileutil.copyFileTo
import fileutil.ensureDirectory
import fileutil.ensureReadable
import fileutil.isExistingDirectory
import fileutil.isSubdirectoryOf
import fileutil.openOutputStreamSafe
import fileutil.useCloseable
import java.io.File
import java.io.FileFilter
import java.nio.file.attribute.FileTime
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Creates a [ZipOutputStream] for writing ZIP file content to the specified file.
 *
 * @receiver [File] The file to write the ZIP content to.
 * @return [ZipOutputStream] The output stream for writing ZIP contents.
 */
fun File.newZipOutput(): ZipOutputStream = ZipOutputStream(this.openOutputStreamSafe())

/**
 * Adds a file to the specified [ZipOutputStream], creating a [ZipEntry] for it relative to the base directory.
 *
 * @receiver [ZipOutputStream] The zip output stream to write to.
 * @param directory The base directory for determining relative path.
 * @param file The file to be added to the ZIP.
 * @param comment Optional comment for the ZIP entry.
 * @param bufferSize Size of the buffer used when copying file contents.
 * @param callback Optional callback to report copying progress.
 * @return `true` if the file was added successfully, `false` otherwise.
 */
fun ZipOutputStream.addFileToZip(directory: File, file: File, comment: String?, bufferSize: Int, callback: ((readBytes: Long) -> Unit)?): Boolean {
    // If either check fails, nothing is written and the result is false.
    if (directory.ensureDirectory() && file.ensureReadable()) {
        return try {
            // The entry name is the file's path relative to directory, and a subdirectory gets a
            // trailing slash.
            putNextEntry(directory.createZipEntry(file, comment))
            try {
                // A result of -1 from copyFileTo counts as failure. The entry is still closed in
                // finally, so the stream can take the next entry.
                copyFileTo(file, this, bufferSize, callback) != -1L
            } finally {
                closeEntry()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }
    return false
}

/**
 * Passes a [ZipOutputStream] writing to this file to [handler] through [useCloseable].
 *
 * @receiver [File] The file to write the ZIP content to.
 * @param T The type of the result of the function.
 * @param defaultValue The value handed to [useCloseable] together with [handler].
 * @param handler A function that processes the ZipOutputStream.
 * @return The value returned by [useCloseable].
 */
fun <T> File.writeZip(defaultValue: T, handler: (ZipOutputStream) -> T): T =
    this.newZipOutput().useCloseable(defaultValue, handler)

/**
 * Writes all contents of the specified directory into a ZIP file.
 *
 * @receiver [File] The file to write the ZIP content to.
 * @param directory The directory whose contents are added to the ZIP.
 * @param fileFilter Optional filter for files to include.
 * @param bufferSize Size of the buffer used during copying.
 * @param callback Optional callback to report copying progress.
 * @return `true` if all contents were added successfully, `false` otherwise.
 */
fun File.addDirectoryToZip(
        directory: File,
        fileFilter: FileFilter? = null,
        bufferSize: Int = DEFAULT_BUFFER_SIZE,
        callback: ((readBytes: Long) -> Unit)?= null
): Boolean {
    // listFiles is not recursive, so only the direct children of directory are passed to
    // addFileToZip.
    return writeZip(false) { it.addChildrenToZip(directory, fileFilter, bufferSize, callback) }
}

/**
 * Adds all children of the specified directory to the provided [ZipOutputStream].
 *
 * @receiver [ZipOutputStream] The zip output stream to write to.
 * @param directory The directory whose children are to be added.
 * @param fileFilter Optional filter for files to include.
 * @param bufferSize Size of the buffer used during copying.
 * @param callback Optional callback to report copying progress.
 * @return `true` if all children were added successfully, `false` otherwise.
 */
fun ZipOutputStream.addChildrenToZip(
        directory: File,
        fileFilter: FileFilter?,
        bufferSize: Int,
        callback: ((readBytes: Long) -> Unit)?
): Boolean {
    // listFiles returns null when directory cannot be listed, which gives false. An empty
    // directory gives true, because all over an empty array is true.
    directory.listFiles(fileFilter)?.run {
        // all stops at the first child that fails, so later children are skipped and the zip keeps
        // only the entries written before it.
        return all { file ->
            addFileToZip(directory, file, null, bufferSize, callback)
        }
    }
    return false
}

/**
 * Creates a [ZipEntry] for the given file, relative to the base directory.
 *
 * @receiver [File] The base directory to calculate the relative path.
 * @param input The file for which the ZIP entry is created.
 * @param comment Optional comment for the ZIP entry.
 * @return The [ZipEntry] representing the file, or `null` if the directory or the file
 * does not exist or the file is not within the directory.
 */
@Suppress("NewApi")
fun File.createZipEntry(input: File, comment: String?): ZipEntry? {
    return if (this.isExistingDirectory && input.exists() && this.isSubdirectoryOf(input)) {
        val path = PathResolver.normalize(PathResolver.relativize(input.absolutePath, absolutePath))
        // Append slash for directories to denote folder structure in ZIP.
        val name = if (input.isDirectory) "$path/" else path
        ZipEntry(name).apply {
            val lastModified = input.lastModified()
            // setLastModifiedTime and FileTime need API 26, hence this check and the NewApi
            // suppression.
            if (Build.VERSION.SDK_INT >= 26) {
                setLastModifiedTime(FileTime.fromMillis(lastModified))
            }
            // time is set on every API level. It is stored in DOS format at two-second resolution,
            // so times read back may differ slightly.
            time = lastModified
            // A null comment leaves the entry without a comment.
            setComment(comment)
        }
    } else null
}
