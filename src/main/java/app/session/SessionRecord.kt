package app.session

import app.node.Node
import java.util.UUID

class SessionRecord {

    var deviceId: String? = null
        private set
    var sessionId: String? = null
        private set
    var isPending: Boolean = false
    var startTime: Long = 0
        private set
    var count: Int = 0
    var detail: Node? = null
    /**
     * Ignores writes while isLocked or when the value is unchanged; step follows the same rule.
     */
    var progress: Int = 0
        set(value) {
            // 锁定后不再更新
            if (!isLocked && value != field) {
                field = value
            }
        }
    private var generation: Int = 0
    var step: Int = 0
        set(value) {
            // 锁定后不再更新
            if (!isLocked && value != field) {
                field = value
            }
        }
    var isLocked: Boolean = false

    fun reset() {
        // Unlocked first, so progress and step below are cleared too.
        isLocked  = false
        deviceId = nextId()
        sessionId = nextId()
        isPending = false
        startTime = System.currentTimeMillis()
        count = 0
        generation = 1
        progress = 0
        step = 0
        detail = null
    }

    /**
     * Keeps deviceId, progress and step, replaces the session fields and raises generation by one.
     */
    fun renewSession() {
        sessionId = nextId()
        isPending = false
        startTime = System.currentTimeMillis()
        count = 0
        generation += 1
        detail = null
        isLocked = false
    }

    fun copy(): SessionRecord {
        val copy = SessionRecord()
        copy.deviceId = deviceId
        copy.sessionId = sessionId
        copy.isPending = isPending
        copy.startTime = startTime
        copy.count = count
        copy.generation = generation
        copy.progress = progress
        copy.step = step
        // Node is copied deeply so the two records never share one detail.
        copy.detail = detail?.deepCopy()
        // Set last, so progress and step above land while the copy is still unlocked.
        copy.isLocked = isLocked
        return copy
    }

    private companion object IdGenerator {
        private fun nextId(): String =
            UUID.randomUUID().toString()
    }
}
