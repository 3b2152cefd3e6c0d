package app.crypto

import fileutil.forEachChunk
import fileutil.withInputStream
import java.io.File
import java.io.InputStream
import java.security.MessageDigest

fun MessageDigest.digestFile(file: File, blockSize: Int)
		: ByteArray? = file.withInputStream { digestStream(it, blockSize) }

fun MessageDigest.digestStream(inputStream: InputStream, blockSize: Int)
		: ByteArray? = try {
	// A negative result from forEachChunk counts as failure and gives null, never a partial
	// digest.
	if (inputStream.forEachChunk(blockSize) { size, buffer -> update(buffer, 0, size) } >= 0L) {
		digest()
	} else null
} catch (t: Throwable) {
	// Any failure, including one thrown while reading, is printed and reported as null; the
	// partial input is dropped, so the next digest starts clean.
	t.printStackTrace()
	reset()
	null
}

fun getDigest(algorithm: String): MessageDigest? = try {
	MessageDigest.getInstance(algorithm)
} catch (t: Throwable) {
	t.printStackTrace()
	null
}
