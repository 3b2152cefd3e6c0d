/*
 * Checks once whether the device runs ColorOS through the opporom property, and picks the
 * startup-app list activity that matches the Android version.
 */
package android.os

import android.content.Intent
import app.intents.explicitClassIntent
import android.util.BuildProperties
import util.PathResolver

object OppoIntents {
  // ColorOS is detected from the cached property first, then from the live build property
  private val oppoRomCheck: Boolean by lazy {
    try {
      PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.build.version.opporom")) || BuildProperties.get("ro.build.version.opporom") != null
    } catch (e: Throwable) {
      // A failed property read is printed and cached as false for the process lifetime.
      e.printStackTrace()
      false
    }
  }

  val oppoStartupIntent: Intent by lazy {
    // On API 26 and up the target is the com.coloros.safecenter package; below that it is the
    // older com.color.safecenter package with a different class path.
    if (Build.VERSION.SDK_INT >= 26)
      explicitClassIntent(
        "com.coloros.safecenter",
        "com.coloros.safecenter.startupapp.StartupAppListActivity"
      )
    else {
      explicitClassIntent(
        "com.color.safecenter",
        "com.color.safecenter.permission.startup.StartupAppListActivity"
      )
    }
  }

  private val oppoVersion: String by lazy { BuildProperties.getPropertyOrDefault("ro.build.version.opporom", "") }

  fun isOppo() = oppoRomCheck
}
