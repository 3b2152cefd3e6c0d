/*
 * Declares another empty TypeToken subclass whose type argument is Any.
 */
package android.util

import kotlinx.reflect.TypeToken

class ConfigUtilsRestoreToken2 : TypeToken<Any>()
