/*
 * Builds explicit intents that open vendor permission screens or the battery-optimization settings
 * list, chosen by API level and device model. It also caches whether the device runs vivo's OS.
 */
package android.os

import android.content.Intent
import android.util.BuildProperties
import app.intents.explicitClassIntent
import app.intents.launcherIntent
import util.PathResolver

object VivoPermissionIntents {

     fun permissionIntent(packageName: String): Intent {
        return if (Build.VERSION.SDK_INT >= 26) {
            // Since && binds tighter than ||, a "vivo Y85A" contains Y85 but also Y85A, so it gets
            // the detail activity. A model with "vivo Y53L" gets the tab activity whatever else it
            // contains.
            if (model.contains("Y85") && !model.contains("Y85A") || model.contains("vivo Y53L")) {
                explicitClassIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity") {
                    putExtra("packagename", packageName)
                    putExtra("tabId", "1")
                }
            } else {
                explicitClassIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity") {
                    action = "secure.intent.action.softPermissionDetail"
                    putExtra("packagename", packageName)
                }
            }
        } else {
            // Below API 26 the intent carries no package extra, so the target screen is not told
            // which app to show.
            explicitClassIntent(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity"
            )
        }
    }

     /**
      * Being lazy, this is a single shared Intent instance, so changes one caller makes to it are
      * seen by later callers.
      */
     val highPowerIntent by lazy {
        explicitClassIntent("com.android.settings", "com.android.settings.Settings\$HighPowerApplicationsActivity") {
            launcherIntent()
        }
    }

     val isVivoOs by lazy {
        // Because || short-circuits, BuildProperties is only queried when the cached property is
        // empty. Any exception is printed and gives false.
        runCatching {
            PathResolver.isNonEmpty(SystemPropertyCache.getProperty("ro.vivo.os.version"))
                    || BuildProperties.get("ro.vivo.os.version")!=null

        }.getOrElse { it.printStackTrace(); false }
    }

}
