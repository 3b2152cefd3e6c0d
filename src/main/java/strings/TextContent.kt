package strings

import android.text.TextUtils

/** The text ending with [suffix]: unchanged when it already does. Spans are kept. */
fun CharSequence.withSuffix(suffix: CharSequence): CharSequence =
    if (endsWith(suffix)) this else TextUtils.concat(this, suffix)

/** Drops the characters at the start for which [predicate] holds, up to the first that fails it. */
fun StringBuilder.removeLeading(predicate: (Char) -> Boolean): StringBuilder {
    var count = 0
    while (count < length && predicate(this[count])) count++
    return deleteRange(0, count)
}
