/*
 * Cursor helpers: one reads only the first row inside useCursor, the other reads a named string
 * column and returns a default on any failure.
 */
package db

import android.database.Cursor
import util.useCursor

fun <T> Cursor.useFirstRow(defaultValue: T?, onRow: Cursor.() -> T?): T? {
    return useCursor(this, defaultValue) { cursor ->
        when {
            // An empty cursor makes moveToFirst false, so the block gives null without calling
            // onRow.
            cursor.moveToFirst() -> cursor.onRow()
            else -> null
        }
    }
}

fun Cursor.getStringColumn(name: String, default: String? = null): String? {
    return try {
        // A missing column makes getColumnIndexOrThrow throw, which is caught and turned into
        // default.
        getString(getColumnIndexOrThrow(name))
    } catch (th: Throwable) {
        th.printStackTrace()
        default
    }
}
