package content

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

/**
 * The base context with its configuration adjusted: the density of [displayMetrics] when given,
 * then [config]. The base itself is returned when nothing changed.
 */
fun wrap(base: Context, displayMetrics: DisplayMetrics?, config: (Configuration) -> Boolean): Context {
    val configuration = Configuration(base.resources.configuration)
    var changed = false
    if (displayMetrics != null && configuration.densityDpi != displayMetrics.densityDpi) {
        configuration.densityDpi = displayMetrics.densityDpi
        changed = true
    }
    if (config(configuration)) changed = true
    return if (changed) base.createConfigurationContext(configuration) else base
}
