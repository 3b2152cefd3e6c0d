package app.intents

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** Creates an explicit intent targeting a package by class name, passing the built result to [block]. */
fun explicitClassIntent(packageName: String, className: String, block: Intent.() -> Unit = { }) = blankIntent {
    setClassName(packageName, className)
    block()
}

/** Adds the `FLAG_ACTIVITY_NEW_TASK` flag when the context is not an activity. */
fun withNewTaskFlag(context: Context, intent: Intent) = when (context) {
    is Activity -> intent
    else -> intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/** Configures this intent to launch the standard system home activity. */
fun Intent.homeIntent() = setAction(Intent.ACTION_MAIN)
    .addCategory(Intent.CATEGORY_DEFAULT)
    .addCategory(Intent.CATEGORY_HOME)

fun blankIntent(block: Intent.() -> Unit) = Intent().apply(block)

fun actionIntent(action: String, uri: Uri?, block: Intent.() -> Unit) = Intent(action, uri).apply(block)

fun buildActivityIntent(context: Context, target: Class<*>, block: Intent.() -> Unit) =
    withNewTaskFlag(context, Intent(context, target).apply(block))

/**
 * Builds an activity intent targeting [target], applying any optional configuration.
 */
fun activityIntent(
    context: Context,
    target: Class<*>,
    action: String?,
    data: Uri?,
    extras: Bundle?,
    flags: Int?
) = buildActivityIntent(context, target) {
        if (!action.isNullOrBlank()) setAction(action)
        if (data != null) setData(data)
        if (extras != null) putExtras(extras)
        if (flags != null) addFlags(flags)
    }

/** Builds an intent for a component name targeted at [packageName] and [className]. */
fun componentNameIntent(packageName: String, className: String, block: Intent.() -> Unit = { }) =
    componentIntent(ComponentName(packageName, className), block)

fun componentIntent(componentName: ComponentName, block: Intent.() -> Unit) = blankIntent {
    setComponent(componentName)
    block()
}

/** Convenience helper that marks this intent as the app's main launcher entry. */
fun Intent.launcherIntent() = setAction(Intent.ACTION_MAIN)
    .addCategory(Intent.CATEGORY_LAUNCHER)

fun packageSettingsIntent(action: String, packageName: String, block: Intent.() -> Unit = { }) =
    actionIntent(action, Uri.fromParts("package", packageName, null), block)
