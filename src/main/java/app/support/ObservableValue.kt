package app.support

class ObservableValue(value: Any? = null,
                      private val checkEquality: Boolean = true,
                      private val onChange: ((Any?) -> Unit)? = null) {
    var value: Any? = value
        set(value) {
            // With checkEquality off, every assignment stores the value and notifies, even when it
            // is unchanged.
            if (!checkEquality || field != value) {
                field = value
                onChange?.invoke(value)
            }
        }

    override fun toString(): String = value?.toString().orEmpty()
}
