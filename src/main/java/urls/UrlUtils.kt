package urls

/** The last path segment of a URL, without query or fragment; "" when there is none. */
fun String.fileName(): String = substringBefore('#').substringBefore('?').substringAfterLast('/')
