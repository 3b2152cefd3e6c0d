package android.util

/**
 * The bytes this Base64 text stands for (default alphabet, line breaks allowed).
 */
fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.DEFAULT)
