package permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.context.ApplicationHolder

object IntentFactory {
    /**
     * The system page where the user lets this app install unknown apps (the downloaded update).
     */
    fun installUnknownAppsIntent(): Intent = Intent(
        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:" + ApplicationHolder.getApplication().packageName)
    )
}
