/*
 * Attaches a suppressed exception to another by calling Throwable's addSuppressed through
 * reflection. Subclasses can override that call and the RandomSource factory, which defaults to
 * DefaultRandomSource. The lookup runs once, on first use of the nested cache; if nothing matches,
 * addSuppressed does nothing.
 */
package app.errors

import java.lang.reflect.Method
import util.random.DefaultRandomSource
import util.random.RandomSource

abstract class ThrowableSuppression {

	open fun addSuppressed(exception: Throwable, e: Throwable) {
		ReflectionCache.addSuppressedMethod?.invoke(exception, e)
	}

	open fun createStrategy(): RandomSource = DefaultRandomSource()

	// Throwable's suppression methods, looked up by reflection; the first match of each is kept.
	private object ReflectionCache {

		val addSuppressedMethod: Method?
		val getSuppressedMethod: Method?

		init {
			var addSuppressedMethod: Method? = null
			var getSuppressedMethod: Method? = null

			for (method in Throwable::class.java.methods) {
				when (method.name) {
					"addSuppressed" -> if (addSuppressedMethod == null && method.parameterTypes.lastOrNull() == Throwable::class.java) {
						addSuppressedMethod = method
					}
					"getSuppressed" -> if (getSuppressedMethod == null) {
						getSuppressedMethod = method
					}
				}
				if (addSuppressedMethod != null && getSuppressedMethod != null) {
					break
				}
			}

			this.addSuppressedMethod = addSuppressedMethod
			this.getSuppressedMethod = getSuppressedMethod
		}
	}

}
