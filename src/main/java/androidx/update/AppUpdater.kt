/*
 * Checks whether a newer app version is available, then validates, reuses or downloads its APK and
 * reports each outcome. A checker lambda set through setUpdateChecker produces a CheckResponse.
 * check(context, manually) caches that response and its timestamp in CachedStorage, then
 * classifies it as NoUpdate, ForceUpdate, IgnoredUpdate or NewUpdate. apply passes the response
 * through environment and file gates, and either installs an already verified APK or starts
 * WorkerService to download it. Results and progress are posted through a main-looper handler to
 * callbacks registered with attach. init should run first, because it sets the notification
 * channel, the download folder and the builder setup that progress relies on.
 */
package androidx.update

import android.app.Notification
import android.app.NotificationManager
import android.app.NotificationChannelFactory
import android.app.NotificationChannelUtils
import android.content.Context
import android.content.pm.PackageInfo
import android.net.WifiUtils
import android.os.Build
import android.os.Handler
import android.os.ToastHelper
import android.util.CachedStorage
import android.webkit.URLUtil
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import util.ClassTagUtil
import common.toInt
import fileutil.ensureWritable
import fileutil.isExistingFile
import fileutil.md5Digest
import app.intents.AndroidUtils
import app.intents.activityIntent
import androidx.core.os.bundleOf
import kotlin.jvm.JvmField
import kotlinx.reflect.TypeToken
import looper.LooperProvider
import app.pkg.AppInfo
import app.pkg.IntentQueries
import pkg.appInfo
import pkg.appName
import pkg.packageArchiveInfo
import pkg.verCode
import storage.ExternalStorage
import storage.FileUriProvider
import app.support.Logger2
import app.support.toHex
import java.io.File
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object AppUpdater {
    private val TAG by lazy { ClassTagUtil.tagOf(this) }
    /**
     * Defaults to 0 when nothing is stored, so the first timed check always counts as elapsed; the
     * cast through Number lets any stored numeric type become a Long.
     */
    private val lastCheckTime: Long
        get() = (CachedStorage.getObjectOrDefault(KEY_LAST_CHECK_TIME, object : TypeToken<Long>() {}.type, 0L) as Number).toLong()
    /**
     * Versions at or below this value are skipped only for automatic checks; manual checks still
     * report them as NewUpdate.
     */
    var ignoredVersionCode: Long
        get() = (CachedStorage.getObjectOrDefault(
            KEY_IGNORED_VERSION_CODE,
            object : TypeToken<Long>() {}.type,
            0L
        ) as Number).toLong()
        set(value) {
            CachedStorage.set(KEY_IGNORED_VERSION_CODE, value)
        }
    /**
     * Only apply reads this flag, and it is bypassed when skipCheckWifi is true.
     */
    var wifiOnly: Boolean = false
    /**
     * When a verified APK already exists, false stops apply at ApkExists instead of launching the
     * installer.
     */
    var autoInstall: Boolean = true
    val lastCheckResponse: CheckResponse?
        get() = CachedStorage.getObjectOrLoad(
            KEY_LAST_CHECK_RESPONSE,
            object : TypeToken<CheckResponse>() {}.type
        ) as CheckResponse?
    private var checker: (() -> CheckResponse?)? = null
    /**
     * init replaces this default depending on storage state and SDK level.
     */
    var folder: File = ExternalStorage.downloadDir()
    /**
     * Non-positive values are ignored, so the previous size is kept.
     */
    var bufferSize: Int = 8192
        set(value) {
            if (value > 0) {
                field = value
            }
        }
    /**
     * Message "what" codes posted through the handler; receivers tell results and download stages
     * apart by these values.
     */
    const val MSG_CHECK_UPDATE_RESULT = 1899230341

    /**
     * 开始下载APK文件
     */
    const val MSG_START_DOWNLOADING_APK = -1693447805

    /**
     * 更新APK下载进度
     */
    const val MSG_UPDATE_DOWNLOADING_PROGRESS = -1583788399

    /**
     * APK文件下载完成
     */
    const val MSG_FINISH_DOWNLOADING_APK = 407876322

    /**
     * Hook for configuring the HttpURLConnection, set through setRequest and exposed as a plain
     * field.
     */
    @JvmField
    internal var request: ((HttpURLConnection) -> Unit)? = null

    @WorkerThread
    fun check(context: Context, timeSpan: Long): Boolean {
        // For example, with timeSpan 3600000 and a last check ten minutes ago, no network query
        // runs; a timeSpan of zero or less always queries.
        if (timeSpan <= 0 || System.currentTimeMillis() - lastCheckTime >= timeSpan) {
            return check(context, false)
        }

        // Even without a fresh query, a cached response that demands a forced update is
        // re-reported as an automatic check, and the method returns true.
        lastCheckResponse?.also {
            if (needForceUpdate(context, it)) {
                check(context, it, false)
                return true
            }
        }

        return false
    }

    @WorkerThread
    fun check(context: Context, manually: Boolean = true): Boolean {
        // Connectivity is tested before the flag is claimed, so this early return leaves no flag
        // to reset.
        if (!android.net.ConnectivityUtils.isNetworkAvailable(context)) {
            sendResult(CheckResult.NoNetwork, manually.toInt())
            return false
        }

        // getAndSet claims the flag atomically, and a concurrent caller returns before the try
        // block, so its finally cannot clear the flag owned by the running check.
        if (checkingFlag.getAndSet(true)) {
            sendResult(CheckResult.Checking, manually.toInt())
            return false
        }

        try {
            // With no checker set, nothing is posted and false is returned. The timestamp is
            // stored only for a non-null response, so failed attempts do not postpone the next
            // timed check.
            checker?.also {
                it.invoke()?.also { response ->
                    CachedStorage.set(KEY_LAST_CHECK_RESPONSE, response)
                    CachedStorage.set(KEY_LAST_CHECK_TIME, System.currentTimeMillis())
                    check(context, response, manually)
                    return true
                } ?: sendResult(CheckResult.NullResponse, manually.toInt())
            }
        } catch (e: TimeoutException) {
            // Both timeout exception types map to Timeout; any other Throwable is reported as
            // Other, with the exception passed as the extra.
            e.printStackTrace()
            sendResult(CheckResult.Timeout, manually.toInt())
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            sendResult(CheckResult.Timeout, manually.toInt())
        } catch (e: Throwable) {
            e.printStackTrace()
            sendResult(CheckResult.Other, manually.toInt(), e)
        } finally {
            // Runs on every exit, including the early return true, so a later check can proceed.
            checkingFlag.set(false)
        }

        return false
    }

    /**
     * Gates run in a fixed order, and the first one that fails decides the reported result; every
     * failing gate except the final delete posts a result and returns false.
     */
    fun apply(context: Context, response: CheckResponse?, skipCheckWifi: Boolean): Boolean {
        if (response == null) {
            sendResult(CheckResult.NullResponse)
            return false
        }

        if (response.fileUrl.isBlank()) {
            Logger2.warn(TAG, "Empty File Url")
            sendResult(CheckResult.InvalidFileUrl, extra = response)
            return false
        }

        if (!android.net.ConnectivityUtils.isNetworkConnected(context)) {
            sendResult(CheckResult.NoNetwork, extra = response)
            Logger2.warn(TAG, "Network is NOT Connected")
            return false
        }

        // skipCheckWifi lets a caller proceed on mobile data even when wifiOnly is set.
        if (!skipCheckWifi && wifiOnly && !WifiUtils.isWifiConnected(context)) {
            sendResult(CheckResult.NoWifi, extra = response)
            Logger2.warn(TAG, "Wifi is NOT Connected")
            return false
        }

        // From Android O, installing an APK needs the install-packages permission, so without it a
        // download would be wasted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !IntentQueries.canInstallPackages(context)
        ) {
            sendResult(CheckResult.CannotInstall, extra = response)
            Logger2.warn(TAG, "Have No Permission To Install")
            return false
        }

        // Only one download runs at a time.
        if (WorkerService.downloading) {
            sendResult(CheckResult.Downloading, extra = response)
            Logger2.warn(TAG, "Updater is Busy")
            return false
        }

        if (response.fileName.isEmpty()) {
            // A URL ending in "/app-release.apk" yields "app-release.apk"; a name that does not
            // end in ".apk" is rejected.
            val fileName = URLUtil.guessFileName(response.fileUrl, null, null)

            if (fileName.isEmpty() || !fileName.endsWith(".apk")) {
                sendResult(CheckResult.InvalidFileName, extra = response)
                Logger2.warn(TAG, "Invalid File Name")
                return false
            }

            response.fileName = fileName
        }

        // The size test runs only when the response gives a size. A free-space value of 0 or less
        // is treated as unknown, while 50 MB wanted against 40 MB free fails.
        if (response.fileSize > 0) {
            val space = FileUriProvider.freeSpace(folder.absolutePath)

            if (space > 0 && response.fileSize >= space) {
                Logger2.warn(TAG, "No Enough Space : [ ${response.fileSize} -> $space]")
                sendResult(CheckResult.NoEnoughSpace, extra = response)
                return false
            }
        }

        val apk = File(folder, response.fileName)

        if (!apk.ensureWritable(overwriteFile = false)) {
            sendResult(CheckResult.CannotWrite, extra = response)
            Logger2.warn(TAG, "Cannot Access SD Card")
            return false
        }

        // An existing file is reused only if it passes verification; otherwise it is deleted so a
        // fresh download can replace it, and a failed delete reports the verification error
        // instead.
        if (apk.isExistingFile) {
            val result = check(context, apk, response)

            if (with(CheckResult) { result.hasError }) {
                if (!apk.delete()) {
                    sendResult(result, extra = response)
                    Logger2.warn(TAG, "Cannot Delete Old File")
                    return false
                }
            } else {
                if (!autoInstall) {
                    sendResult(CheckResult.ApkExists, extra = response)
                    Logger2.warn(TAG, "File Already Exists")
                    return true
                }

                // If the installer cannot be launched, the verified file is deleted and downloaded
                // again; a failed delete returns false without posting a result.
                if (IntentQueries.tryInstall(context, apk)) {
                    return true
                }

                if (!apk.delete()) {
                    return false
                }
            }
        }

        // The response travels to WorkerService in the intent extras, and success means the
        // service start call returned non-null.
        return activityIntent(
            context,
            WorkerService::class.java,
            WorkerService.ACTION_DOWNLOAD_APK_FILE,
            null,
            bundleOf(WorkerService.EXTRA_RESPONSE_JSON to response),
            null
        ).let {
            AndroidUtils.startServiceSafely(context, it) != null
        }
    }

    /**
     * Order matters: a forced update is reported before the ignore rule is applied, so ignoring a
     * version never hides a forced one. With version 10 installed, response 12, ignored 12 and an
     * automatic check, the result is IgnoredUpdate; a manual check gives NewUpdate.
     */
    fun check(context: Context, response: CheckResponse?, manually: Boolean = true) {
        if (response == null || response.versionCode <= context.appInfo.verCode) {
            sendResult(CheckResult.NoUpdate, manually.toInt(), extra = response)
            return
        }

        if (needForceUpdate(context, response)) {
            sendResult(CheckResult.ForceUpdate, manually.toInt(), extra = response)
            return
        }

        if (!manually && response.versionCode <= ignoredVersionCode) {
            sendResult(CheckResult.IgnoredUpdate, extra = response)
            return
        }

        sendResult(CheckResult.NewUpdate, manually.toInt(), extra = response)
    }

    fun setUpdateChecker(checker: (() -> CheckResponse?)? = null): AppUpdater {
        this.checker = checker
        return this
    }

    fun setRequest(config: ((HttpURLConnection) -> Unit)? = null): AppUpdater {
        this.request = config
        return this
    }

    fun check(context: Context, apk: File, response: CheckResponse): CheckResult {
        // An archive that cannot be parsed as a package gives InvalidFile.
        val packageInfo = context.packageArchiveInfo(apk) ?: return CheckResult.InvalidFile
        return check(context, apk, packageInfo, response)
    }

    fun check(
        context: Context,
        apk: File,
        info: PackageInfo,
        response: CheckResponse
    ): CheckResult {
        // Tests run in the order version, size, package name, MD5, and the first mismatch is
        // returned; a size of 0 or less, an empty package name or an empty MD5 skips that test.
        if (info.versionCode <= context.appInfo.versionCode ||
            info.verCode < response.versionCode
        ) {
            return CheckResult.InvalidFileVersionCode
        }

        if (response.fileSize > 0 && response.fileSize != apk.length()) {
            return CheckResult.InvalidFileSize
        }

        if (response.packageName.isNotEmpty() &&
            !response.packageName.equals(info.packageName, ignoreCase = true)
        ) {
            return CheckResult.InvalidPackageName
        }

        if (response.fileMd5.isNotEmpty() &&
            !response.fileMd5.equals(apk.md5Digest(8192).toHex(true).toString(), true)
        ) {
            return CheckResult.InvalidFileMd5
        }

        return CheckResult.Success
    }

    /**
     * Registered callbacks receive the result and progress messages posted by sendResult and
     * sendProgress.
     */
    fun attach(callback: Handler.Callback) {
        handler.addCallback(callback)
    }

    fun detach(callback: Handler.Callback) {
        handler.removeCallback(callback)
    }

    /**
     * 更新下载进度
     */
    fun progress(context: Context, progress: Int): Notification? {
        // Returns null until init or a caller sets notification.
        if (notification == null) return null
        val builder = NotificationCompat.Builder(context, NotificationChannelUtils.getPackageName(context))
        // The shared setup runs first, and the calls after it then fix the category, local-only
        // flag and ongoing state.
        notification?.invoke(builder)
        builder.setLocalOnly(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setOngoing(true)
        // A progress of 42 shows a 42/100 bar with "42%"; 0 or below shows an indeterminate bar.
        return builder.setProgress(100, progress, progress <= 0)
            .setContentInfo("%d%%".format(progress))
            .build()
    }

    /**
     * arg1 carries the result code and arg2 carries 1 for a manual check or 0 otherwise.
     */
    internal fun sendResult(result: CheckResult, manually: Int = 0, extra: Any? = null) =
        handler.sendNewMessage(MSG_CHECK_UPDATE_RESULT, result.code, manually, extra)

    internal fun sendProgress(response: CheckResponse?, progress: Int) = handler.sendNewMessage(
        when (progress) {
            // The branch for 0 comes first, so 0 means start, 1 to 100 means an update, and any
            // other value, such as 101 or -1, means finished.
            0 -> MSG_START_DOWNLOADING_APK
            in 0..100 -> MSG_UPDATE_DOWNLOADING_PROGRESS
            else -> MSG_FINISH_DOWNLOADING_APK
        }, progress, 0, response
    )

    /**
     * arg1 is 1 when the download completed and 0 otherwise.
     */
    internal fun sendProgress(response: CheckResponse?, done: Boolean) = handler.sendNewMessage(
        MSG_FINISH_DOWNLOADING_APK,
        if (done) 1 else 0, 0, response
    )

    /**
     * For example, minVersionCode 15 with version 12 installed forces an update even when
     * forceUpdate is false.
     */
    fun needForceUpdate(context: Context, response: CheckResponse?) =
        response != null && (response.forceUpdate || response.minVersionCode > context.appInfo.versionCode)

    /**
     * Shared by check and the checking property; true while a checker query is in flight.
     */
    private val checkingFlag = AtomicBoolean(false)
    private val handler = ToastHelper(LooperProvider.mainLooper())
    var notification: ((NotificationCompat.Builder) -> Unit)? = null

    val checking: Boolean
        get() = checkingFlag.get()

    /**
     * On Android O and above, this registers a high-importance channel with no vibration or
     * lights, badge shown, DND bypass and public lockscreen visibility.
     */
    fun init(context: Context, channelName: String = "更新") {
        val channelId = "${context.packageName}.update"
        val appName = context.appName
        val sdkInt = Build.VERSION.SDK_INT

        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannelFactory.create(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).also {
                it.enableVibration(false)
                it.enableLights(false)
                it.setShowBadge(true)
                it.setBypassDnd(true)
                it.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }.also { NotificationChannelUtils.registerChannel(context, it) }
        }

        // Calling init resets wifiOnly to false, so set it again afterwards if it is needed.
        wifiOnly = false
        // Android Q and above use the app-specific external directory, older versions use the
        // public downloads directory, and the internal files directory is used when external
        // storage is not usable.
        folder = if (ExternalStorage.isUsable(context)) {
            if (sdkInt >= Build.VERSION_CODES.Q) {
                context.getExternalFilesDir(null)!!
            } else {
                ExternalStorage.downloadDir()
            }
        } else context.filesDir
        // The channel id here matches the channel created above, so progress notifications post to
        // that channel.
        notification = {
            it.setChannelId(channelId)
            it.setSmallIcon(AppInfo.DEFAULT.iconRes)
            it.setOngoing(true)
            it.setStyle(NotificationCompat.InboxStyle())
            it.setCategory(NotificationCompat.CATEGORY_PROGRESS)
            it.setLocalOnly(true)
            it.setOnlyAlertOnce(true)
            it.setShowWhen(true)
            it.setContentTitle(appName)
            it.setContentText("正在下载,请稍候...")
        }
    }

    private const val KEY_LAST_CHECK_TIME = "KEY_LAST_CHECK_TIME"
    private const val KEY_LAST_CHECK_RESPONSE = "KEY_LAST_CHECK_RESPONSE"
    private const val KEY_IGNORED_VERSION_CODE = "KEY_IGNORED_VERSION_CODE"
}
