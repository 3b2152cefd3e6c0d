package app.support

/**
 * Gets the number of available [processors][Runtime.availableProcessors] as reported by the JVM.
 */
val availableProcessors: Int by lazy {
    // Read once on first access; later changes to the processor count are not seen.
    Runtime.getRuntime().availableProcessors()
}

private val maxMemory: Long by lazy {
    Runtime.getRuntime().maxMemory()
}
