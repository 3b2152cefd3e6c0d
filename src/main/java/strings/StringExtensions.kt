package strings

/**
 * True when the text holds at least one non-blank character.
 */
fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()

fun String.hasText(): Boolean = hasText(this as CharSequence)

/**
 * The bytes as UTF-8 text, with the trailing NUL bytes (as in /proc cmdline) removed.
 */
fun ByteArray.bytesToString(): String = String(this, Charsets.UTF_8).trimEnd('\u0000')
