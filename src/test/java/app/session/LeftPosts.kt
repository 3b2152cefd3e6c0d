package app.session

import androidx.lifecycle.LiveData
import app.api.NetworkStateMonitor
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric drops what is queued on the main looper when a test ends; a LiveData post that an
 * earlier test left there would keep that shared LiveData from ever posting again. Delivers them.
 */
object LeftPosts {
    fun deliver() {
        val notSet = ReflectionHelpers.getStaticField<Any>(LiveData::class.java, "NOT_SET")
        listOf(SessionManager2.statusData, SessionManager.state, SessionManager.expiration,
            MetricPoller.metrics, ListPoller.items, NetworkStateMonitor.networkType)
            .filter { ReflectionHelpers.getField<Any>(it, "mPendingData") !== notSet }
            .forEach { ReflectionHelpers.getField<Runnable>(it, "mPostValueRunnable").run() }
    }
}
