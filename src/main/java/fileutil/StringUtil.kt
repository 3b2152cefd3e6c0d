package fileutil

import java.io.File

object StringUtil {
    /** Joins path parts with the file separator, e.g. join("/cache", "logs") = "/cache/logs". */
    fun join(vararg parts: String): String = parts.joinToString(File.separator)
}
