package app.retrofit

import http.ErrorClassifier
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Turns every outcome of a call into one of two calls: [handle] with the body of a 2xx response,
 * or [handleCode] with the HTTP status (or, when no response came, the code [ErrorClassifier] gives
 * the failure) and the error body, if any.
 */
abstract class ResultHandlerBase<R> : Callback<R> {

	abstract fun handleCode(code: Int, message: String, body: ResponseBody?): Boolean

	abstract fun handle(message: String, data: Any?): Boolean

	/**
	 * Runs after every outcome, once handle or handleCode has: success is whether a 2xx response
	 * came, handled what the handler returned. Loading states are closed here.
	 */
	open fun onLoadFinish(success: Boolean, handled: Boolean) {}

	override fun onResponse(call: Call<R>, response: Response<R>) {
		if (response.isSuccessful) {
			onLoadFinish(true, handle(response.message(), response.body()))
		} else {
			onLoadFinish(false, response.errorBody().use { handleCode(response.code(), response.message(), it) })
		}
	}

	/**
	 * The exception text is not meant for the user, so the message is left empty and the handler
	 * picks the text that goes with the code.
	 */
	override fun onFailure(call: Call<R>, t: Throwable) {
		onLoadFinish(false, handleCode(ErrorClassifier.classifyError(t), "", null))
	}
}
