/*
 * Retrofit Call helpers that cancel without throwing, run a call synchronously into a Callback,
 * and cancel when a lifecycle is destroyed.
 */
package app.retrofit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.onDestroy
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

val Call<*>.canCancel: Boolean
	get() = isExecuted && !isCanceled

fun Call<*>.cancelSafely(): Boolean = try {
	this.takeIf { it.canCancel }?.cancel()
	true
} catch (t: Throwable) {
	t.printStackTrace()
	false
}

fun <T> Call<T>.executeSafely(callback: Callback<T>): Response<T>? = try {
	// A non-2xx response goes to onFailure as an HttpException but is still returned.
	execute().also { response -> when {
		response.isSuccessful -> callback.onResponse(this, response)
		else -> callback.onFailure(this, HttpException(response))
	} }
} catch (t: Throwable) {
	// An exception thrown by onResponse also lands here, so onFailure runs after it.
	callback.onFailure(this, t)
	null
}

fun Call<*>.cancelOnDestroy(owner: LifecycleOwner) = cancelOnDestroy(owner.lifecycle)

fun Call<*>.cancelOnDestroy(lifecycle: Lifecycle) {
	lifecycle.onDestroy { cancelSafely() }
}
