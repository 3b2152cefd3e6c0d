package collectionutil

/**
 * True when at least one item matches; stops at the first match.
 */
inline fun <T> matchAny(items: Iterable<T>, predicate: (T) -> Boolean): Boolean = items.any(predicate)

fun <T> filterMatching(items: Iterable<T>, predicate: (T) -> Boolean): List<T> = items.filter(predicate)
