/*
 * Finds and ranks servers by UDP probing. refreshServers runs as one block on a SerialExecutor: it
 * waits for a network, polls ApiClient.fetchServers until it has addresses and ports, and probes
 * each target concurrently. Responding nodes are sorted by priority, then latency, and up to six
 * are kept in serverList. getCurrentServer then picks the head of that list. Messages passed to
 * addLog are buffered in pendingLogs until drainLogs empties them for reporting.
 */
package app.api

import android.util.Log
import app.context.ApplicationHolder
import app.net.networkInfo
import app.node.Node
import app.session.AppLog
import app.text.hasContent
import app.text.splitList
import app.util.SerialExecutor
import app.util.combine
import com.xc.nsla.vpn.VPNService
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import fileutil.closeQuietly

object SessionManager {

    private const val L_TAG = "Session-拨测"

    /**
     * refreshServers submits its work here, and isLocked reports this executor's state.
     */
    private val lock = SerialExecutor()
    /**
     * Strips # and % padding from replies before they are split into fields.
     */
    private val paddingChars: Regex by lazy {
        Regex("[#%]")
    }

    /**
     * Holds every node that answered, unlike serverList, which keeps at most six.
     */
    private val pingedServers = arrayListOf<Node>()
    /**
     * 服务器列表
     */
    private val serverList = arrayListOf<Node>()

    /**
     * 日志
     */
    private val pendingLogs = arrayListOf<String>()

    /**
     * 是否被锁定
     */
    fun isLocked(): Boolean {
        return lock.isLocked()
    }

    private var currentServer: Node? = null

    /**
     * Selects lazily and returns null while serverList is still empty.
     */
    fun getCurrentServer(): Node? {
        if (currentServer == null) {
            selectServer()
        }
        return currentServer
    }

    /**
     * 添加延迟测试日志
     * @param msg 日志消息
     */
    fun addLog(msg: String) {
        // Guarded by the same monitor as drainLogs, so a message is never lost between copying and
        // clearing.
        synchronized(pendingLogs) {
            pendingLogs.add(msg)
        }
        AppLog.log(L_TAG, msg)
    }

    /**
     * 选择服务器
     */
    fun selectServer(): Boolean {
        if (serverList.isEmpty()) {
            return false
        }
        // The list is sorted in refreshServers, so the first entry is the best-ranked node.
        // Repeated calls return the same node.
        currentServer = serverList.first()
        AppLog.log(L_TAG, "选择服务器: $currentServer")
        return true
    }

    /**
     * 重置
     */
    fun reset() {
        // Runs at the start of each refresh, so results from an earlier run never mix with new
        // ones.
        pendingLogs.clear()
        currentServer = null
        serverList.clear()
        pingedServers.clear()
    }

    /**
     * 服务器列表拉取
     */
    fun refreshServers() {
        lock.submit {
            reset()
            // Checks for a connected network every 300 ms until there is one or the block is
            // cancelled.
            while (isActive) {
                val networkInfo = ApplicationHolder.getApplication().networkInfo()
                if (networkInfo?.isConnected == true) {
                    break
                }
                delay(300)
            }
            // Starts with one fixed route. Routes from the server response are appended, and the
            // comma-joined list goes to every Node.
            val localIps = mutableListOf("203.0.113.51")
            try {
                val serverAddresses = arrayListOf<String>()
                val serverPorts = arrayListOf<Int>()
                while (isActive) {
                    // 拉取服务器
                    val server = ApiClient.fetchServers()?.firstOrNull()
                    if (server != null) {
                        // Addresses are comma-separated and ports colon-separated, and non-numeric
                        // ports are skipped. For example, "443:x:8443" gives [443, 8443]. Both
                        // lists persist across retries.
                        serverAddresses.addAll(server.addresses.splitList(","))
                        val portList = server.ports.splitList(":")
                        for (portStr in portList) {
                            val port = portStr.toIntOrNull() ?: continue
                            serverPorts.add(port)
                        }
                        if (server.routes.hasContent()) {
                            localIps.addAll(server.routes.splitList(","))
                        }
                        if (serverAddresses.isNotEmpty() && serverPorts.isNotEmpty()) {
                            break
                        }
                    }
                    delay(1000)
                }
                val pingTargets = combine(serverAddresses, serverPorts)
                // Reports every probe target as "address:port", wrapped in data_x@ markers.
                ApiClient.logEvents(1, "data_x@vpn_ipports@" + pingTargets.joinToString(",") { (address, port) -> "$address:$port" } + "data_x@")
                val localRoutes = localIps.joinToString(",")
                val result = arrayListOf<Node>()
                // 并发拨测
                val pingJobs = pingTargets.map { (address, port) ->
                    async(Dispatchers.IO) {
                        // Each target is probed in its own IO coroutine, and all of them add to
                        // the shared result list.
                        pingServer(result, address, port, localRoutes)
                    }
                }
                // pingServer handles its own errors and timeouts, so awaitAll waits for every
                // probe to finish.
                pingJobs.awaitAll()
                if (result.isNotEmpty()) {
                    // 上报数据
                    ApiClient.logEvents(1, "data_x@udpping@" + result.joinToString(",") + "data_x@")
                    // 按优先级和延迟排序
                    result.sortWith(compareBy({ it.priority }, { it.latency }))
                    // Lower priority values come first, and ties go to lower accumulated latency.
                    // For example, (1,120), (1,80), (2,10) sorts to (1,80), (1,120), (2,10).
                    serverList.addAll(result.take(6))
                    AppLog.log(L_TAG, "候选服务器: \n${serverList.joinToString("\n")}")
                    pingedServers.addAll(result)
                }
                // 上报更多日志
                ApiClient.logEvents(1, *drainLogs())
            } catch (th: Throwable) {
                // A failure anywhere ends this refresh, leaving serverList as it was when the
                // failure happened.
                th.printStackTrace()
            }
        }
    }

    /**
     * 获取其中的日志
     */
    fun drainLogs(): Array<String> {
        // Copying and clearing happen under one lock, so no message is reported twice.
        return synchronized(pendingLogs) {
            val temp = pendingLogs.toTypedArray()
            pendingLogs.clear()
            return@synchronized temp
        }
    }


    /**
     * 拨测服务器: 测试服务器延迟和可达性
     * @param online 在线服务器列表
     * @param address 服务器地址
     * @param port 服务器端口
     * @param localIps 本地IP列表
     */
    private suspend fun pingServer(online: ArrayList<Node>, address: String, port: Int, localIps: String) {
        // Caps the whole probe at 3 s; the loop checks isActive between attempts. A target that
        // runs out of time ends its own probe only, not the whole refresh.
        withTimeoutOrNull(3000) {
            withContext(Dispatchers.IO) {
                val target = "$address:$port"
                try {
                    // The node joins online only after its first valid reply.
                    val node = Node(address, port, localIps)
                    val socket = DatagramSocket()
                    // The reply buffer has the same size as this message, so longer replies are
                    // cut off at that length.
                    val message = "AAAAAA,######,###############,##," + System.currentTimeMillis().toString()
                    val buffer = message.toByteArray()
                    val dataPacket = DatagramPacket(buffer, buffer.size)
                    val receive = ByteArray(buffer.size)
                    val receivePacket = DatagramPacket(receive, receive.size)
                    var loop = 0
                    try {
                        // Set up inside the try, so the socket is closed whatever fails.
                        VPNService.protectUdpSocket(ApplicationHolder.getApplication(), socket)
                        // A silent server makes receive throw after 3 s. The inner catch then
                        // moves on to the next attempt.
                        socket.soTimeout = 3000
                        socket.connect(InetAddress.getByName(address), port)
                        // 只测试20次
                        while (isActive && loop++ < 20) {
                            val start = System.currentTimeMillis()
                            try {
                                socket.send(dataPacket)
                                socket.receive(receivePacket)
                            } catch (th: Throwable) {
                                th.printStackTrace()
                                // A failed attempt adds no latency and does not count as a reply.
                                continue
                            }
                            val time = System.currentTimeMillis() - start
                            val result = paddingChars.replace(String(receive), "")
                            val parts = result.split(',')
                            // A reply without exactly five fields throws here, which ends the
                            // probe through the outer catch.
                            require(parts.size == 5)
                            // 首次响应时记录节点信息
                            if (node.count == 0) {
                                // Fields 3, 1 and 2 become the port, name and ip. A non-numeric
                                // port throws and ends the probe.
                                node.port = parts[3].toInt()
                                node.name = parts[1]
                                node.ip = parts[2]
                                // Probes run concurrently, so adding to the shared list is
                                // synchronized.
                                synchronized(online) {
                                    online.add(node)
                                }
                            }
                            // latency sums the round-trip times of all replies. It is not an
                            // average, so count tells how many replies the sum covers.
                            node.count++
                            node.latency += time
                        }
                    } catch (th: Throwable) {
                        th.printStackTrace()
                        AppLog.error(L_TAG, target, th)
                    } finally {
                        // Closes the socket on every exit path, including cancellation and errors.
                        socket.closeQuietly()
                    }
                    // loop - 1 equals the number of attempts when the loop ends by reaching its
                    // limit.
                    Log.d(L_TAG, "发送结果: $target -> 次数: ${loop - 1}")
                } catch (th: Throwable) {
                    // Catches failures before the inner try, such as creating the Node or the
                    // DatagramSocket.
                    th.printStackTrace()
                    AppLog.error(L_TAG, target, th)
                }
            }
        }
    }
}
