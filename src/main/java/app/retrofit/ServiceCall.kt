/*
 * Binds one service interface class to the shared ServiceRegistry companion, so subclasses run
 * coroutine, enqueued or blocking calls without passing the class each time. Every method forwards
 * to the registry and returns null until register has covered this class. A checks lambda
 * returning false stops the call from being sent.
 */
package app.retrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tags.tagFor

abstract class ServiceCall<S>(val serviceClass: Class<S>) {

	private val tag: String by lazy { tagFor(this) }

	@Suppress("warnings")
	open suspend fun <R> callSuspend(call: suspend (S) -> R): R? =
		ServiceRegistry.awaitService(serviceClass, call)

	open fun <R> enqueue(
		args: Map<String, String>,
		call: ((S) -> ((Map<String, String>) -> Call<R>)),
		callback: Callback<R>,
		checks: (Call<R>.() -> Boolean)? = null
	): Call<R>? = ServiceRegistry.enqueueWithMap(serviceClass, args, call, callback, checks)

	open fun <R> enqueue(
		call: ((S) -> Call<R>),
		callback: Callback<R>,
		checks: (Call<R>.() -> Boolean)? = null
	): Call<R>? = ServiceRegistry.enqueue(serviceClass, call, callback, checks)

	open fun <R> execute(
		args: Map<String, String>,
		call: ((S) -> ((Map<String, String>) -> Call<R>)),
		callback: Callback<R>? = null,
		checks: (Call<R>.() -> Boolean)? = null
	): Response<R>? = ServiceRegistry.executeWithMap(serviceClass, args, call, callback, checks)
}
