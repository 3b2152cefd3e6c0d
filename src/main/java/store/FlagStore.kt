package store

import kotlinx.coroutines.CompletableDeferred

/**
 * A one-shot Boolean answer handed from one screen to a waiting caller: the first put gives the
 * value that await returns.
 */
class FlagStore {
    private val value = CompletableDeferred<Boolean>()

    fun isEmpty(): Boolean = !value.isCompleted

    fun put(flag: Boolean) {
        value.complete(flag)
    }

    suspend fun await(): Boolean = value.await()
}
