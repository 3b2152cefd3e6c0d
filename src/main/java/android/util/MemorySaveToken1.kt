/*
 * Declares an empty TypeToken subclass whose captured type is Any.
 */
package android.util

import kotlinx.reflect.TypeToken

class MemorySaveToken1 : TypeToken<Any>()
