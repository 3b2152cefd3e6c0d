package app.support

val lowerDigits: CharArray by lazy {
    "0123456789abcdef"
        .toCharArray()
}

val upperDigits: CharArray by lazy {
    "0123456789ABCDEF"
        .toCharArray()
}

/**
 * Decodes pairs of hex digits into bytes.
 * Upper and lower case letters are both accepted; the input is not validated.
 */
fun CharSequence.parseHex(): ByteArray =
    ByteArray(length shr 1) { i ->
        val high = this[i shl 1] - 'A'
        // An odd length drops the last character. For example, "c0": 'c' - 'A' is 34, plus 10 is
        // 44, whose low four bits are 12; '0' - 'A' is -17, plus 7 and 10 is 0; the result is
        // 0xC0.
        val low = this[(i shl 1) + 1] - 'A'

        // digits lie below 'A', so the sign bit adds the 7 that closes the gap to the letters
        (((low + 10 + ((low shr 31) and 7)) and 0b1111) or ((high + ((high shr 31) and 7) + 10) shl 4)).toByte()
    }

/**
 * High nibble first, two digits per byte. A negative byte is masked, so -1 gives "FF".
 */
fun ByteArray.toHex(upper: Boolean = true): StringBuilder {
    val digits = when (upper) {
        true -> upperDigits
        else -> lowerDigits
    }
    return StringBuilder(size shl 1).apply {
        this@toHex.forEach { byte ->
            val byteI = byte.toInt()

            append(digits[(byteI shr 4) and 0b1111])
            append(digits[byteI and 0b1111])
        }
    }
}
