/*
 * Extension functions that prepare files and directories for reading or writing, open streams that
 * yield fallback values instead of throwing, and copy, read, digest or write file content. Writing
 * follows a fixed order: writeText and copyFileToFile first call ensureWritable, then
 * withOutputStream, which checks canWriteOrCreate before opening the stream. Caught failures print
 * their stack trace and yield null, false or the caller's fallback.
 */
@file:JvmName("FileUtilsKt")

package fileutil

import app.crypto.digestFile
import app.crypto.md5
import kotlin.io.readBytes as readFileBytes
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Properties

private val currentDirPath by lazy { File(".").absolutePath }

private val pathSeparator by lazy { System.getProperty("path.separator") ?: ":" }

private val fileSeparator by lazy { System.getProperty("file.separator") ?: "/" }

private val lineSeparator by lazy { System.getProperty("line.separator") ?: "\n" }

/**
 * Orders files by lastModified descending, so a file modified at 2000 sorts before one modified at
 * 1000.
 */
private val newestFirstComparator by lazy { Comparator.comparingLong<File> { it.lastModified() }.reversed() }

fun File.canWriteOrCreate(
    appendContent: Boolean
): Boolean {
    // case exists
    if (exists()) {
        // directory or not appending: delete
        if (isDirectory || !appendContent)
            // An existing directory, or any file opened without appending, is removed here; this
            // fails when the parent directory is not writable.
            return deleteIfWritable()
        // else case writable
        else return canWrite()
    }
    // case not exists -> create
    else return ensureParentDirectory()
}

fun File.ensureDirectory(): Boolean {
    // A regular file at this path is deleted and replaced by a directory; false if either step
    // fails.
    return if (exists()) {
        // ensure is not a file
        isDirectory || (delete() && mkdirs())
    } else {
        // create directory
        mkdirs()
    }
}

fun File.ensureParentDirectory(): Boolean {
    // A File without a parent path yields false, so bare relative names cannot be created through
    // this check.
    return parentFile?.ensureDirectory() == true
}

fun File.ensureReadable(ownerOnly: Boolean = false): Boolean {
    // Only an existing regular file qualifies; a directory or missing path returns false without
    // trying setReadable.
    return isExistingFile && (canRead() || setReadable(true, ownerOnly))
}

fun File.ensureWritable(
    overwriteFile: Boolean = false,
    ownerOnly: Boolean = false
): Boolean {
    // case exists
    if (exists()) {
        // directory or overwrite file: delete
        if (isDirectory || overwriteFile)
            // After this deletion the path no longer exists, so a later canWriteOrCreate call goes
            // to its parent-directory branch.
            return deleteIfWritable()
        // else case writable
        else return canWrite() || setWritable(true, ownerOnly)
    }
    // case not exists -> parent
    else return ensureParentDirectory()
}

fun File.copyFileTo(
    output: OutputStream,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    progressCallback: ((Long) -> Unit)? = null
): Long? {
    // If the file cannot be opened, -1 is returned instead of a byte count.
    return withInputStream(-1L) {
        it.copyStreamTo(
            output = output,
            bufferSize = bufferSize,
            progressCallback = progressCallback
        )
    }
}

fun File.copyFileToFile(
    destination: File,
    overwriteDestination: Boolean,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    progressCallback: ((Long) -> Unit)? = null
): Boolean {
    // The source is made owner-readable if needed, and an existing destination is deleted only
    // when overwriteDestination is set; otherwise the copy is appended to it. A copy result of -1,
    // which is also copyFileTo's fallback, counts as failure.
    return ensureReadable(true) && destination.ensureWritable(overwriteDestination) &&
            destination.withOutputStream(!overwriteDestination, false) {
                // A false fallback covers a source that cannot be opened, so the outer block still
                // yields a Boolean.
                withInputStream(false) { input ->
                    -1L != input.copyStreamTo(
                        output = it,
                        bufferSize = bufferSize,
                        progressCallback = progressCallback
                    )
                } as Boolean
            }
}

fun File.deleteIfWritable(): Boolean {
    return try {
        // nothing to delete if missing, else the parent must be writable
        !exists() || (parentFile?.canWrite() == true && delete())
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        false
    }
}

val File.isExistingDirectory: Boolean
    get() = isDirectory && exists()

val File.isExistingFile: Boolean
    get() = isFile && exists()

fun File.readBytes(): ByteArray? {
    return try {
        readFileBytes()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    }
}

fun File.getExtension(): String? {
    if (isDirectory) return null
    val name = name
    val index = name.indexOf('.')
    // Takes everything after the first dot: "a.tar.gz" gives "tar.gz", ".rc" gives "rc", and
    // "name." gives null because its dot is the last character.
    return if (index in 0..(name.length - 2)) name.substring(index + 1) else null
}

fun File.openInputStreamSafe(): FileInputStream? {
    return try {
        FileInputStream(this)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    }
}

fun File.openOutputStreamSafe(): FileOutputStream? {
    return try {
        FileOutputStream(this)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    }
}

/**
 * Returns true in either direction, whenever the shorter absolute path is an existing directory
 * and a prefix of the longer one; equal lengths always give false.
 */
fun File.isSubdirectoryOf(dependentFile: File): Boolean {
    // same path
    return if (absolutePath.length == dependentFile.absolutePath.length)
        false
    // dependent path longer
    else if (dependentFile.absolutePath.length >= absolutePath.length) {
        // current path must be directory
        isDirectory && dependentFile.absolutePath.startsWith(absolutePath)
    }
    // dependent path shorter
    else {
        // dependent path must be directory
        dependentFile.isDirectory && absolutePath.startsWith(dependentFile.absolutePath)
    }
}

fun File.readProperties(): Properties? {
    // Yields null when the file cannot be opened.
    return withInputStream {
        val properties = Properties()
        properties.load(it)
        properties
    }
}

fun File.md5Digest(blockSize: Int): ByteArray {
    // An empty array stands for no digest, either because md5 is null or because digestFile
    // returned null.
    return md5?.digestFile(this, blockSize) ?: ByteArray(0)
}

fun <T> File.withInputStream(
    fallbackValue: T? = null,
    usageBlock: (InputStream) -> T?
): T? {
    // The fallback is returned both when opening fails and when the stream usage produces null.
    return openInputStreamSafe()?.useStream(fallbackValue, usageBlock) ?: fallbackValue
}

fun <T> File.withOutputStream(
    appendContent: Boolean,
    fallbackValue: T,
    usageBlock: (FileOutputStream) -> T
): T {
    // can write?
    return if (canWriteOrCreate(appendContent)) {
        // use stream
        FileOutputStream(this, appendContent).useStream(fallbackValue) {
            usageBlock(it).also { _ ->
                // close before returning
                it.closeQuietly()
            }
        }
    }
    // else fallback
    else fallbackValue
}

fun File.writeText(
    appendContent: Boolean,
    text: String,
    charset: Charset
): Boolean {
    // Empty text returns false before the file is touched; without appending, ensureWritable
    // deletes the existing file first.
    return text.isNotEmpty() && ensureWritable(!appendContent) && withOutputStream(
        appendContent = appendContent, fallbackValue = false
    ) { out ->
        val writer = out.writer(charset)
        try {
            // write text
            writer.write(text)
        } finally {
            // Closing the writer flushes its buffered encoded characters into the stream before
            // withOutputStream closes it.
            writer.closeQuietly()
        }
        // success
        true
    }
}
