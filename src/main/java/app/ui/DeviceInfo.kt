package app.ui

/**
 * This handset as the device list names it: the same name the app sends as deviceName.
 */
object DeviceInfo {
    fun deviceName(): String = VpnUtils.deviceModel.orEmpty()
}
