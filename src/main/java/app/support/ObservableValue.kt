package app.support

/**
 * Holds a value of type T; it starts as the given value, null when none is given, until first set.
 */
@Suppress("UNCHECKED_CAST")
class ObservableValue<T>(value: T? = null,
                      private val checkEquality: Boolean = true,
                      private val onChange: ((T) -> Unit)? = null) {
    var value: T = value as T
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
