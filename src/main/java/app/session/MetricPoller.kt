/*
 * Polls ApiClient.fetchSpeedReport in a loop on a SerialExecutor and posts each usable Metric to
 * the metrics LiveData. It retries after 10 seconds when nothing usable comes back and waits an
 * hour after a success. stopPolling stops the executor and posts null.
 */
package app.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.util.SerialExecutor
import app.ui.handleResult
import com.xc.nsla.net.WebResult
import com.xc.nsla.model.Metric
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 指标轮询器，定期拉取并发布指标数据。
 */
object MetricPoller {

    private val executor = SerialExecutor()
    private val sharedMetrics = MutableLiveData<Metric?>(null)

    val metrics: LiveData<Metric?> get() = sharedMetrics

    fun startPolling() {
        executor.submit {
            while (isActive) {
                val outcome = ApiClient.fetchSpeedReport()
                // The result is null when it is not a WebResult or when handleResult yields
                // nothing.
                val metric = (outcome as? WebResult<*>)?.handleResult(silent = true)
                if (metric == null) {
                    delay(10_000)
                    continue
                }
                sharedMetrics.postValue(metric as Metric)
                delay(3_600_000)
            }
        }
    }

    private fun clearMetrics() {
        sharedMetrics.postValue(null)
    }

    fun stopPolling() {
        executor.stop()
        // Posting null after stop lets observers see that no metric is current.
        clearMetrics()
    }
}
