/*
 * Checks once whether the device runs MIUI, and builds implicit intents that name a MIUI action
 * with the DEFAULT category rather than a component. Which activity opens is left to the system's
 * intent resolution. The two shared intents are created on first read and reused.
 * appPermEditorIntent is rebuilt per call because it carries the package name.
 */
package android.os

import android.content.Intent
import android.util.BuildProperties
import app.intents.blankIntent
import util.PathResolver

object MiuiIntents {
  // MIUI is detected from the cached properties first, then from the live build properties
  private val miuiRomCheck: Boolean by lazy {
    try {
      PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.miui.ui.version.code")) || PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.miui.ui.version.name")) || PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.miui.internal.storage")) || BuildProperties.get("ro.miui.ui.version.code") != null || BuildProperties.get("ro.miui.ui.version.name") != null || BuildProperties.get("ro.miui.internal.storage") != null
    } catch (e: Throwable) {
      false
    }
  }
  private val rootManagerIntent: Intent by lazy {
    blankIntent {
      setAction("miui.intent.action.ROOT_MANAGER")
      // Activities reached through an implicit startActivity must declare the DEFAULT category in
      // their filter, so this matches what the launch will require.
      addCategory("android.intent.category.DEFAULT")
    }
  }
  val opAutoStartIntent: Intent by lazy {
    blankIntent {
      setAction("miui.intent.action.OP_AUTO_START")
      addCategory("android.intent.category.DEFAULT")
    }
  }
  /**
   * The fallback "0" parses to 0, but a non-integer value throws NumberFormatException. Because
   * lazy does not cache a thrown initializer, every later read retries the parse.
   */
  private val miuiVersionCode: Int by lazy { BuildProperties.getPropertyOrDefault("ro.miui.ui.version.code", "0").toInt() }

  private val miuiVersionName: String by lazy { BuildProperties.getPropertyOrDefault("ro.miui.ui.version.name", "") }

  fun appPermEditorIntent(packageName: String): Intent =
    blankIntent {
      setAction("miui.intent.action.APP_PERM_EDITOR")
      addCategory("android.intent.category.DEFAULT")
      // The target package goes under "extra_pkgname", not the "packageName" key used by the
      // Huawei and LG intents.
      putExtra("extra_pkgname", packageName)
    }

  fun isMiui() = miuiRomCheck
}
