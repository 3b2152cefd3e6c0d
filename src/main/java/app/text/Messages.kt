package app.text

/**
 * Server and error messages shown to the user.
 */
object Messages {
    /**
     * A message is worth showing when it has visible text.
     */
    fun isValidMessage(message: CharSequence?): Boolean = !message.isNullOrBlank()

    /**
     * The message itself when it is worth showing, otherwise the fallback text.
     */
    fun resolveMessage(message: CharSequence?, fallback: () -> CharSequence): CharSequence =
        if (message != null && isValidMessage(message)) message else fallback()
}
