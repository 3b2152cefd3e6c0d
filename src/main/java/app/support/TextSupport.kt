package app.support

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.UnknownHostException
import java.nio.charset.Charset

fun repeatChar(char: Char, count: Int): String = char.toString().repeat(count.coerceAtLeast(0))

fun appendRepeated(builder: StringBuilder, char: Char, count: Int): StringBuilder {
    repeat(count) { builder.append(char) }
    return builder
}

/**
 * A missing host only means there is no network, so its trace is not worth logging; the whole
 * cause chain is checked.
 */
fun Throwable.isIgnorable(): Boolean =
    generateSequence(this) { it.cause?.takeIf { cause -> cause !== it } }.any { it is UnknownHostException }

fun Throwable.stackTraceText(): ByteArrayOutputStream =
    ByteArrayOutputStream().also { printStackTraceTo(it, this) }

fun ByteArrayOutputStream.asText(): String = toString(Charsets.UTF_8.name())

fun <R> OutputStream.withPrintStream(block: (PrintStream) -> R): R {
    val printStream = PrintStream(this, false, Charsets.UTF_8.name())
    return try {
        block(printStream)
    } finally {
        printStream.flush()
    }
}

/**
 * Strict decoding: malformed input gives null instead of replacement characters.
 */
fun ByteArray.toStringOrNull(charset: Charset): String? = try {
    charset.newDecoder().decode(java.nio.ByteBuffer.wrap(this)).toString()
} catch (e: java.nio.charset.CharacterCodingException) {
    null
}

fun String.toBytes(charset: Charset): ByteArray = toByteArray(charset)
