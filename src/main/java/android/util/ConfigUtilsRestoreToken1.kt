/*
 * Declares an empty TypeToken subclass with Any as its type argument.
 */
package android.util

import kotlinx.reflect.TypeToken

class ConfigUtilsRestoreToken1 : TypeToken<Any>()
