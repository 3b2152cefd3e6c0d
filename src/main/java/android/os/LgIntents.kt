/*
 * Checks once whether the device runs an LG ROM, and builds a settings intent for
 * AccessLockSummaryActivity aimed at a given package.
 */
package android.os

import android.content.Intent
import android.util.BuildProperties
import app.intents.explicitClassIntent
import util.PathResolver

object LgIntents {

  // LG ROMs are detected from the cached properties first, then from the live build properties
  private val lgRomCheck: Boolean by lazy {
    try {
      PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.lge.swversion")) || PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.lge.swversion_short")) || PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.lge.factoryversion")) || BuildProperties.get("ro.lge.swversion") != null || BuildProperties.get("ro.lge.swversion_short") != null || BuildProperties.get("ro.lge.factoryversion") != null
    } catch (e: Throwable) {
      false
    }
  }

  fun accessLockSummaryIntent(packageName: String): Intent =
    explicitClassIntent(
      "com.android.settings",
      "com.android.settings.Settings\$AccessLockSummaryActivity"
    ) {
      // A fresh intent is built per call, carrying the MAIN action and the package under the
      // "packageName" extra.
      setAction("android.intent.action.MAIN")
      putExtra("packageName", packageName)
    }

  /**
   * The first call triggers the property reads, and later calls return the cached result.
   */
  fun isLgRom() = lgRomCheck
}
