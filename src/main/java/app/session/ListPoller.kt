package app.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.tasks.SerialExecutor
import app.ui.NetworkHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 列表轮询器，定期拉取并发布远端列表数据。
 */
object ListPoller {

    private val executor = SerialExecutor()
    private val sharedItems = MutableLiveData<List<*>?>(null)

    val items: LiveData<List<*>?> get() = sharedItems

    fun startPolling() {
        executor.enqueue {
            while (isActive) {
                // The upload response is what gets published as the item list.
                val outcome = ApiClient.uploadDeviceInfo()
                val payload = outcome?.let { NetworkHelper.handleResult(it, silent = true) }
                // With no payload, retry in 10 seconds. After a successful post, wait one hour.
                if (payload == null) {
                    delay(10_000)
                    continue
                }
                sharedItems.postValue(payload)
                delay(3_600_000)
            }
        }
    }

    private fun clearItems() {
        sharedItems.postValue(null)
    }

    fun stopPolling() {
        executor.stop()
        // Observers see null once polling stops.
        clearItems()
    }
}
