package android.os

import android.content.Context

object BatteryOptimizations {
    /** Whether the system already leaves this app out of battery optimisation. */
    fun isIgnored(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
