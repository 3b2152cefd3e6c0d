package text

/** 字符串判断工具。 */
object StringUtils {

    private val mobilePattern = Regex("^(\\+?86)?1\\d{10}$")

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    /** An 11-digit mainland mobile number starting with 1, optionally prefixed by 86 or +86. */
    @JvmStatic
    fun isMobileNumber(text: CharSequence?): Boolean = text != null && mobilePattern.matches(text)

    @JvmStatic
    fun equalsIgnoreCase(first: String?, second: String?, ignoreCase: Boolean): Boolean =
        first.equals(second, ignoreCase)
}
