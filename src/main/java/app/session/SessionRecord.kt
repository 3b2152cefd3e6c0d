package app.session

import app.node.Node
import java.util.UUID

class SessionRecord {

    var sessionId: String? = null
        private set
    var transactionId: String? = null
        private set
    var isPending: Boolean = false
    var startTime: Long = 0
        private set
    var clientIpRequests: Int = 0
    var detail: Node? = null
    /**
     * Ignores writes while isLocked or when the value is unchanged; successfulLinks follows the same rule.
     */
    var failedLinks: Int = 0
        set(value) {
            // 锁定后不再更新
            if (!isLocked && value != field) {
                field = value
            }
        }
    private var generation: Int = 0
    var successfulLinks: Int = 0
        set(value) {
            // 锁定后不再更新
            if (!isLocked && value != field) {
                field = value
            }
        }
    var isLocked: Boolean = false

    fun reset() {
        // Unlocked first, so failedLinks and successfulLinks below are cleared too.
        isLocked  = false
        sessionId = nextId()
        transactionId = nextId()
        isPending = false
        startTime = System.currentTimeMillis()
        clientIpRequests = 0
        generation = 1
        failedLinks = 0
        successfulLinks = 0
        detail = null
    }

    /**
     * Keeps sessionId, failedLinks and successfulLinks, replaces the transaction fields and raises generation by one.
     */
    fun renewSession() {
        transactionId = nextId()
        isPending = false
        startTime = System.currentTimeMillis()
        clientIpRequests = 0
        generation += 1
        detail = null
        isLocked = false
    }

    fun copy(): SessionRecord {
        val copy = SessionRecord()
        copy.sessionId = sessionId
        copy.transactionId = transactionId
        copy.isPending = isPending
        copy.startTime = startTime
        copy.clientIpRequests = clientIpRequests
        copy.generation = generation
        copy.failedLinks = failedLinks
        copy.successfulLinks = successfulLinks
        // Node is copied deeply so the two records never share one detail.
        copy.detail = detail?.deepCopy()
        // Set last, so failedLinks and successfulLinks above land while the copy is still unlocked.
        copy.isLocked = isLocked
        return copy
    }

    private companion object IdGenerator {
        private fun nextId(): String =
            UUID.randomUUID().toString()
    }
}
