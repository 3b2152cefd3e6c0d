package app.util

/**
 * Every element of [first] paired with every element of [second].
 */
fun <A, B> combine(first: List<A>, second: List<B>): List<Pair<A, B>> =
    first.flatMap { a -> second.map { b -> a to b } }
