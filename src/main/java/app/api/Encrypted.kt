package app.api

/**
 * Marks a [VpnApi] call whose request body is meant to be sent encrypted. Nothing acts on it here:
 * the body goes out as written.
 */
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Encrypted
