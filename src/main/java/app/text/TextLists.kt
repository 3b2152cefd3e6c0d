package app.text

/**
 * The non-blank parts of this text between [delimiter]s, trimmed; empty for null.
 */
fun String?.splitList(delimiter: String): List<String> =
    this?.split(delimiter)?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

fun CharSequence?.hasContent(): Boolean = !isNullOrBlank()
