/*
 * Builds Intents that open Huawei system-manager and settings screens, and checks once whether the
 * device runs EMUI. Each lazy property is computed on its first read and the same Intent object is
 * returned after that, so a caller that changes one changes it for every later caller.
 * permissionManagerIntent instead builds a new Intent on each call, because its extra depends on
 * the argument. Most targets are explicit components, so the named activity is opened only if that
 * package and class exist on the device.
 */
package android.os

import android.content.Intent
import android.util.BuildProperties
import app.intents.explicitClassIntent
import app.intents.homeIntent
import util.PathResolver

object HuaweiRomIntents {

  // EMUI is detected from the cached properties first, then from the live build properties
  val isEmui: Boolean by lazy {
    // The four checks run left to right and stop at the first true, so the live build properties
    // are read only when both cached values fail PathResolver.isNonEmpty.
    try {
      PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.build.version.emui")) || PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.confg.hw_systemversion")) || BuildProperties.get("ro.build.version.emui") != null || BuildProperties.get("ro.confg.hw_systemversion") != null
    } catch (e: Throwable) {
      e.printStackTrace()
      false
    }
  }

  private val emuiVersion: String by lazy { BuildProperties.getPropertyOrDefault("ro.build.version.emui", "") }
  /**
   * contains is case-sensitive, so a manufacturer string of "Huawei" or "huawei" gives false here.
   */
  private val isHuaweiManufacturer: Boolean by lazy { Build.MANUFACTURER.contains("HUAWEI") }

  /**
   * The action rides along on an explicit intent; once a component is set, Android routes by the
   * component and not by the action.
   */
  private val bootStartIntent: Intent by lazy {
    explicitClassIntent(
      "com.huawei.systemmanager",
      "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"
    ).setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER")
  }

  fun permissionManagerIntent(packageName: String): Intent =
    explicitClassIntent(
      "com.huawei.systemmanager",
      "com.huawei.permissionmanager.ui.MainActivity"
    ) {
      putExtra("packageName", packageName)
    }

  private val protectedAppsIntent: Intent by lazy {
    // Only this intent has no component, so the system picks whichever activity declares this
    // action.
    Intent("huawei.intent.action.HSM_PROTECTED_APPS")
  }

  val startupAppIntent: Intent by lazy {
    // The choice is fixed at first read: API 26 and up opens StartupAppControlActivity, lower
    // levels open StartupNormalAppListActivity.
    if (Build.VERSION.SDK_INT >= 26)
      explicitClassIntent(
        "com.huawei.systemmanager",
        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
      )
    else {
      explicitClassIntent(
        "com.huawei.systemmanager",
        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
      )
    }
  }

  private val addViewMonitorIntent: Intent by lazy {
    explicitClassIntent(
      "com.huawei.systemmanager",
      "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"
    )
  }
  private val preferredListIntent: Intent by lazy {
    explicitClassIntent(
      "com.android.settings",
      "com.android.settings.Settings\$PreferredListSettingsActivity"
    )
  }
  private val resolverIntent: Intent by lazy {
    explicitClassIntent(
      "com.huawei.android.internal.app",
      "com.huawei.android.internal.app.HwResolverActivity"
    ) {
      homeIntent()
    }
  }
  private val notificationIntent: Intent by lazy {
    explicitClassIntent(
      "com.huawei.systemmanager",
      "com.huawei.notificationmanager.ui.NotificationManagmentActivity"
    ).setAction("huawei.intent.action.NOTIFICATIONMANAGER")
  }
}
