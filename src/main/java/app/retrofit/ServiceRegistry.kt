/*
 * Keeps one Retrofit per registered service class, keyed by the class's hashCode, and lazily
 * creates and caches each service from it. Callers build a Call from the service with a lambda and
 * may veto it with a filter. They then enqueue it or execute it on the calling thread. The map
 * variants pass a fixed argument map to a function taken from the service. Failures are printed
 * and become null.
 */
package app.retrofit

import androidx.collection.SparseArrayCompat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Keeps a [Retrofit] per registered service class and creates the services from it.
 */
abstract class ServiceRegistry {

	/**
	 * The companion is itself a registry, so calls through ServiceRegistry share one pair of maps.
	 */
	companion object : ServiceRegistry()

	private val factories = SparseArrayCompat<Retrofit>()
	private val instances = SparseArrayCompat<Any?>()

	suspend fun <T, R> awaitService(
		serviceClass: Class<*>,
		call: suspend (T) -> R?
	): R? = getService(serviceClass)?.let { service ->
		try {
			call(service as T)
		} catch (t: Throwable) {
			t.printStackTrace()
			null
		}
	}

	fun register(services: Array<Class<*>>, prepare: Retrofit.Builder.() -> Unit) {
		try {
			val factory = Retrofit.Builder().apply(prepare).build()
			for (serviceClass in services) {
				val hashCode = serviceClass.hashCode()
				factories.put(hashCode, factory)
				// Dropping the cached instance makes the next getService rebuild it from the new
				// Retrofit.
				instances.remove(hashCode)
			}
		} catch (t: Throwable) {
			t.printStackTrace()
		}
	}

	fun getService(serviceClass: Class<*>): Any? {
		val hashCode = serviceClass.hashCode()
		// A cached service wins; otherwise it is created from the registered Retrofit and stored,
		// and an unregistered class yields null.
		return instances[hashCode] ?: factories[hashCode]?.create(serviceClass)?.also { instances.put(hashCode, it) }
	}

	fun <T, R> createCall(
		serviceClass: Class<*>,
		create: T.() -> Call<R>,
		filter: (Call<R>.() -> Boolean)?
	): Call<R>? = getService(serviceClass)?.let { service ->
		try {
			val call = (service as T).run(create)
			// A filter returning false yields null, so the call is never sent.
			call.takeIf { filter?.invoke(it) ?: true }
		} catch (t: Throwable) {
			t.printStackTrace()
			null
		}
	}

	fun <T, R> enqueueWithMap(
		serviceClass: Class<*>,
		map: Map<String, String>,
		create: (T.() -> ((Map<String, String>) -> Call<R>)),
		callback: Callback<R>,
		filter: (Call<R>.() -> Boolean)?
	): Call<R>? = enqueue<T, R>(serviceClass,
		{ create(this)(map) }, callback, filter)

	fun <T, R> enqueue(
		serviceClass: Class<*>,
		create: T.() -> Call<R>,
		callback: Callback<R>,
		filter: (Call<R>.() -> Boolean)?
	): Call<R>? = getService(serviceClass)?.let { service ->
		try {
			val call = (service as T).run(create)
			call.takeIf { filter?.invoke(it) ?: true }?.also { it.enqueue(callback) }
		} catch (t: Throwable) {
			t.printStackTrace()
			null
		}
	}

	fun <T, R> executeWithMap(
		serviceClass: Class<*>,
		map: Map<String, String>,
		create: (T.() -> ((Map<String, String>) -> Call<R>)),
		callback: Callback<R>?,
		filter: (Call<R>.() -> Boolean)?
	): Response<R>? = execute<T, R>(serviceClass,
		{ create(this)(map) }, callback, filter)

	fun <T, R> execute(
		serviceClass: Class<*>,
		create: T.() -> Call<R>,
		callback: Callback<R>?,
		filter: (Call<R>.() -> Boolean)?
	): Response<R>? = getService(serviceClass)?.let { service ->
		try {
			val call = (service as T).run(create)
			call.takeIf { filter?.invoke(it) ?: true }?.let {
				when (callback) {
					// Without a callback the raw response comes back, non-2xx included; with one,
					// executeSafely reports the outcome.
					null -> it.execute()
					else -> it.executeSafely(callback)
				}
			}
		} catch (t: Throwable) {
			t.printStackTrace()
			null
		}
	}

}
