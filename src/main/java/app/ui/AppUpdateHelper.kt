/*
 * Runs app update checks through AppUpdater and supplies the update data it checks against.
 * initUpdater registers UpdateCheckSource.instance as the checker and then calls AppUpdater.init.
 * When the checker is invoked, fetch gets app info from ApiClient, and parseCheckResponse maps
 * that JSON into a CheckResponse. checkUpdate and checkUpdateManually call AppUpdater.check only
 * off the main thread, re-queuing themselves on TaskRunner when called on it.
 */
package app.ui

import android.content.Context
import androidx.update.AppUpdater
import androidx.update.CheckResponse
import app.api.ApiClient
import com.fasterxml.jackson.getInt
import com.fasterxml.jackson.getLong
import com.fasterxml.jackson.getString
import com.fasterxml.jackson.databind.JsonNode
import app.session.AppLog
import app.pkg.AppInfo
import taskrunner.CurrentThread
import taskrunner.TaskRunner
import urls.fileName

object AppUpdateHelper {
    fun checkUpdate(context: Context, apkSize: Long) {
        // On the main thread, the same call is re-queued on TaskRunner, and the re-run
        // checks the thread again.
        if (CurrentThread.isMain) {
            TaskRunner.execute { checkUpdate(context, apkSize) }
            return
        }
        // Reached only off the main thread; the response is only logged, not returned to the
        // caller.
        val response = AppUpdater.check(context, apkSize)
        AppLog.log("升级", "检查更新:$response")
    }

    fun initUpdater(context: Context) {
        // The checker is set before AppUpdater.init is called.
        AppUpdater.setUpdateChecker(UpdateCheckSource.instance)
        AppUpdater.init(context)
    }

    fun checkUpdateManually(context: Context) {
        if (CurrentThread.isMain) {
            // No early return is needed because the else branch holds the work, so the dialog and
            // check happen only in the re-queued run.
            TaskRunner.execute { checkUpdateManually(context) }
        } else {
            DialogHelper.showTextDialog("开始检查更新")
            AppUpdater.check(context, true)
        }
    }

    private object UpdateCheckSource {
        /**
         * A bound reference lets the private fetch be handed to AppUpdater as a plain () ->
         * CheckResponse?.
         */
        val instance: () -> CheckResponse? = this::fetch

        private fun fetch(): CheckResponse? {
            val response = ApiClient.fetchAppInfo()
            // A null response or null body ends the check with null instead of a CheckResponse.
            val body = response?.body() ?: return null
            // Only a null content returns null here; a non-null content of another type makes the
            // cast throw.
            val content = body.content as JsonNode? ?: return null
            return parseCheckResponse(content)
        }
    }

    fun parseCheckResponse(jsonNode: JsonNode): CheckResponse {
        val checkResponse = CheckResponse()
        val appInfo = AppInfo.DEFAULT
        // Package name and installed version come from AppInfo.DEFAULT, not from the JSON.
        checkResponse.packageName = appInfo.packageName
        checkResponse.fileMd5 = jsonNode.getString("md5") ?: ""
        checkResponse.fileUrl = jsonNode.getString("downUrl") ?: ""
        checkResponse.updates = jsonNode.getString("updateLog") ?: ""
        checkResponse.versionName = jsonNode.getString("displayVersion") ?: ""
        // A missing field falls back to an empty string or zero rather than failing the parse.
        checkResponse.minVersionCode = jsonNode.getInt("minVersion") ?: 0
        checkResponse.versionCode = jsonNode.getLong("latestVersion") ?: 0L
        checkResponse.fileSize = jsonNode.getLong("fileSize") ?: 0L
        // Forced when the installed version is below minVersion; e.g. installed 120 and minVersion
        // 125 gives true, and a missing minVersion (0) gives false for any non-negative
        // versionCode.
        checkResponse.forceUpdate = appInfo.versionCode < checkResponse.minVersionCode
        checkResponse.fileName = checkResponse.fileUrl.fileName()
        return checkResponse
    }
}
