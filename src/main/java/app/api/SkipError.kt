package app.api

/**
 * A service method whose calls do not drive the loading indicator.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipError
