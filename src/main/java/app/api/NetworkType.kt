package app.api

/**
 * The kind of network the device is on. [code] is what the session report sends.
 */
enum class NetworkType(val code: Int, val label: String) {
    Unknown(-1, "未知"),
    No(0, "无网络"),
    Wifi(1, "WiFi"),
    Cellular(2, "移动网络");

    /** The device's address on this network, as last read. */
    var address: String? = null
        private set

    fun setIpAddress(ipAddress: String?) {
        address = ipAddress
    }
}
