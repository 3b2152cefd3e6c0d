package app.node

/**
 * One VPN server as probed: [host] is the address the probe and the tunnel go to, [port] first the
 * probe port and then the port the node's reply names. [localIp] is the route list sent with it.
 */
class Node(val host: String, var port: Int, val localIp: String) {

    /** Node name from the probe reply. */
    var name: String? = null

    /** Node IP from the probe reply. */
    var ip: String? = null

    /** Answered probes and their summed round trips (ms). */
    var count: Int = 0
    var latency: Long = 0

    var priority: Int = 0

    /** The client IP the broker gave this device; the tunnel's address. */
    var tunAddress: String = ""

    val vpnIp: String get() = host
    val vpnPort: Int get() = port
    val vpnOperator: String? get() = name
    val upScore: Long get() = if (count > 0) latency / count else 0
    val outIp: String? get() = ip
    val vpnClientIp: String get() = tunAddress

    fun deepCopy(): Node = Node(host, port, localIp).also {
        it.name = name
        it.ip = ip
        it.count = count
        it.latency = latency
        it.priority = priority
        it.tunAddress = tunAddress
    }

    override fun toString(): String = "$host:$port|$name|$ip|$count|$latency"
}
