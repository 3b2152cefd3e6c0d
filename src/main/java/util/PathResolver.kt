package util

import text.StringUtils
import java.io.File

/** 文本与路径的判断和整理。 */
object PathResolver {

    @JvmStatic
    fun isNonEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNotNullOrEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNotNullOrBlank(text: CharSequence?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()

    /** A user code is usable when it holds a non-blank value. */
    @JvmStatic
    fun isValid(code: CharSequence?): Boolean = !code.isNullOrBlank()

    /** A node name is shown only when it is non-blank. */
    @JvmStatic
    fun isNodeValid(node: CharSequence?): Boolean = !node.isNullOrBlank()

    @JvmStatic
    fun isValidMobile(mobile: CharSequence?): Boolean = StringUtils.isMobileNumber(mobile)

    /** [title] when it is non-blank, else [default]. */
    @JvmStatic
    fun resolveTitle(title: CharSequence?, default: () -> CharSequence): CharSequence =
        if (title.isNullOrBlank()) default() else title

    /** [path] when it is non-blank, else [default]. */
    @JvmStatic
    fun resolveOrDefault(path: String?, default: () -> String): String =
        if (path.isNullOrBlank()) default() else path

    /** Inserts [separator] before index [position]; shorter text is returned unchanged. */
    @JvmStatic
    fun decorateTokens(text: String, position: Int, separator: Char): String =
        if (position in 1 until text.length) text.substring(0, position) + separator + text.substring(position) else text

    /** [path] relative to the directory [base], e.g. "/a/b/c.txt" against "/a" gives "b/c.txt". */
    @JvmStatic
    fun relativize(path: String, base: String): String = File(path).relativeTo(File(base)).path

    /** Forward slashes only, no leading or trailing slash, as ZIP entry names need. */
    @JvmStatic
    fun normalize(path: String): String = path.replace(File.separatorChar, '/').replace('\\', '/').trim('/')
}
