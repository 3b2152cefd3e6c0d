package device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceIdentifier {

    /** The device's ANDROID_ID, or null when it cannot be read. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String? = try {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        null
    }
}
