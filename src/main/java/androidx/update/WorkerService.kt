/*
 * Downloads an update package in the background and reports the outcome through AppUpdater.
 * onHandleAction unpacks a CheckResponse and passes it to download. download first rejects missing
 * or malformed URL and file-name data. It then claims a shared AtomicBoolean so only one download
 * runs across all instances, keeps a foreground notification updated while streaming to
 * AppUpdater.folder, and then checks the saved archive. The finally block always releases the flag
 * and sends the final progress, then installs the file or deletes it.
 */
package androidx.update

import android.app.Notification
import android.app.BaseIntentService
import android.app.ForegroundServiceUtils
import android.os.Bundle

import androidx.core.os.BundleCompat
import androidx.update.CheckResult.Companion.hasError

import app.pkg.IntentQueries

import fileutil.copyStreamTo
import fileutil.deleteIfWritable
import fileutil.withOutputStream

import http.download

import mathutil.percent

import pkg.packageArchiveInfo

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

class WorkerService : BaseIntentService("Update Worker Service") {

    /**
     * Lazy, so one id is computed per instance and every progress notification replaces the
     * previous one.
     */
    private val notificationId by lazy {
        System.identityHashCode(this)
    }

    /**
     * Each early return below reports progress 0 and happens before the busy flag is claimed, so a
     * rejected request never blocks later downloads.
     */
    private fun download(response: CheckResponse) {

        if (response.fileUrl.isEmpty()) {
            AppUpdater.sendResult(CheckResult.InvalidFileUrl, 0, response)
            return
        }
        if (response.fileName.isEmpty()) {
            AppUpdater.sendResult(CheckResult.InvalidFileName, 0, response)
            return
        }
        val file = File(AppUpdater.folder, response.fileName)
        // A name such as "../x.apk" resolves outside the folder and is rejected as an invalid file
        // name.
        if (!isInFolder(File(AppUpdater.folder, "."), file)) {
            AppUpdater.sendResult(CheckResult.InvalidFileName, 0, response)
            return
        }
        val url = try {
            URL(response.fileUrl)
        } catch (e: Throwable) {
            e.printStackTrace()
            AppUpdater.sendResult(CheckResult.InvalidFileUrl, 0, response)
            return
        }
        // getAndSet returns the previous value: if another download already holds the flag, this
        // request reports Downloading and leaves the flag set for that owner.
        if (_downloading.getAndSet(true)) {
            AppUpdater.sendResult(CheckResult.Downloading, 0, response)
            return
        }
        AppUpdater.sendProgress(response, 0)
        // Stays false unless both the HTTP and archive checks pass, so an exception leaves the
        // file to be deleted in finally.
        var downloadComplete = false
        try {

            startForeground(AppUpdater.progress(context, 0))

            val code = url.download(AppUpdater.request) { length, stream ->
                file.withOutputStream(false, -1L) { output ->
                    var lastTime = 0L
                    stream.copyStreamTo(output, AppUpdater.bufferSize) { value ->
                        val now = System.currentTimeMillis()
                        // Report progress at most once every 300 ms
                        if (now - lastTime >= 300L) {

                            // For 512 bytes copied of a 2048-byte length, value * 100f / length is
                            // 25f, which percent turns into the reported progress.
                            val progress = percent(value * 100f / length)
                            AppUpdater.sendProgress(response, progress)
                            startForeground(AppUpdater.progress(context, progress))
                            lastTime = now
                        }
                    }


                }
            }
            // Parsed whatever the HTTP code was; a null result means the file is not a readable
            // package archive.
            val info = packageArchiveInfo(file)
            downloadComplete = code == HttpURLConnection.HTTP_OK && info != null
            if (downloadComplete) {
                // info is non-null here because downloadComplete requires it.
                val result =  AppUpdater.check(context, file, info!!, response)
                if (result.hasError) {
                    AppUpdater.sendResult(result, 0, response)
                    // A file that fails the check is deleted in finally, not installed.
                    downloadComplete = false
                }
            }

        }  catch (e: Throwable) {
            e.printStackTrace()

        } finally {
            // Cleared in finally so a failed or thrown download does not block the next request.
            _downloading.set(false)
            AppUpdater.sendProgress(response, downloadComplete)
            stopForeground(true)
            if (downloadComplete) {
                // With autoInstall off, the verified file stays in the folder.
                if (AppUpdater.autoInstall) IntentQueries.tryInstall(this, file)
            } else {
                file.deleteIfWritable()
            }
        }
    }
    /**
     * The trailing separator stops a sibling such as "/data/apk2/x" from matching the base
     * "/data/apk". Any exception returns false, which the caller treats as an invalid file name.
     */
    private fun isInFolder(folder: File, file: File): Boolean {
        return try {
            val basePath = folder.canonicalPath.let {
                if (it.endsWith(File.separator)) it else it + File.separator
            }
            file.canonicalPath.startsWith(basePath)
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    private fun startForeground(notification: Notification?) {

        // A null notification skips the foreground call without failing.
        if (notification == null) return
        ForegroundServiceUtils.startForegroundSafely(this, notificationId, notification)
    }

    override fun onHandleAction(action: String?, data: Bundle?) {
        // Any other action, or missing extras, is ignored; exceptions while unpacking or
        // downloading are printed and not rethrown.
        if (action == ACTION_DOWNLOAD_APK_FILE && data != null) {
            try {
                BundleCompat.getParcelable(data, EXTRA_RESPONSE_JSON, CheckResponse::class.java)?.apply {
                    download(this)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        internal val ACTION_DOWNLOAD_APK_FILE = "androidx.update.WorkerService.downloadApkFile"

        internal val EXTRA_RESPONSE_JSON = "responseJson"

        /**
         * Kept in the companion so the flag is shared by every instance of the service.
         */
        private val _downloading = AtomicBoolean(false)

        internal val downloading: Boolean get() = _downloading.get()

    }
}
