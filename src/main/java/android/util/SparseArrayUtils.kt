package android.util

import androidx.collection.SparseArrayCompat

/**
 * Walks the values of a SparseArrayCompat in key order.
 */
object SparseArrayUtils {
    fun <T> forEachValue(array: SparseArrayCompat<T>, action: (T) -> Unit) {
        for (index in 0 until array.size()) action(array.valueAt(index))
    }

    /**
     * True when every value matches; stops at the first that does not.
     */
    fun <T> allMatch(array: SparseArrayCompat<T>, predicate: (T) -> Boolean): Boolean {
        for (index in 0 until array.size()) if (!predicate(array.valueAt(index))) return false
        return true
    }
}
