/*
 * Polls ApiClient.fetchTips in a loop on a SerialExecutor and posts each usable payload to the
 * items LiveData. A missing payload is retried after 10 seconds, and a successful one is refreshed
 * after an hour. stopPolling stops the executor and then posts null.
 */
package app.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.util.SerialExecutor
import app.ui.handleResult
import com.xc.nsla.net.WebResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 列表轮询器，定期拉取并发布远端列表数据。
 */
object ListPoller {

    private val executor = SerialExecutor()
    /**
     * Holds null until the first successful fetch, and again after stopPolling.
     */
    private val sharedItems = MutableLiveData<List<String>?>(null)

    val items: LiveData<List<String>?> get() = sharedItems

    fun startPolling() {
        executor.submit {
            while (isActive) {
                // The tips are what gets published as the item list.
                val outcome = ApiClient.fetchTips()
                // Both a result that is not a WebResult and one that handleResult turns into null
                // come out as null here and take the short retry.
                val payload = (outcome as? WebResult<*>)?.handleResult(silent = true)
                if (payload == null) {
                    delay(10_000)
                    continue
                }
                @Suppress("UNCHECKED_CAST")
                sharedItems.postValue(payload as List<String>)
                // 3,600,000 ms is one hour between successful fetches.
                delay(3_600_000)
            }
        }
    }

    private fun clearItems() {
        sharedItems.postValue(null)
    }

    fun stopPolling() {
        executor.stop()
        clearItems()
    }
}
