/*
 * Sends log messages from Logger2 into xlog's file appender. init configures and opens xlog on its
 * first call only, then registers logPrinter with Logger2. Messages Logger2 passes to that
 * appender go through printLog, which filters them by priority and calls the matching xlog method.
 * Call init first: until then flush does nothing and no appender is registered.
 */
package logging

import android.app.Application
import android.os.Process
import app.context.ApplicationHolder
import app.intents.AndroidUtils
import app.support.Logger2
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import fileutil.StringUtil
import util.ClassTagUtil
import util.PathResolver
import java.util.concurrent.atomic.AtomicBoolean

object XLogger {

    /**
     * Set by the first init call and never cleared, so init's setup runs at most once and flush
     * stays a no-op until then.
     */
    private val initialized = AtomicBoolean(false)

    private val tag = ClassTagUtil.tagOf(this)
    // Lowest Android log priority that is forwarded to xlog
    private var level = 1
    /**
     * Stays empty until init resolves it, and only init can assign it.
     */
    var logDir = ""
        private set

    /**
     * Held in a field so Logger2 receives this one appender instance.
     */
    private val logPrinter = Logger2.Appender { priority, logTag, message -> printLog(priority, logTag, message) }


    private fun addLogAppender(): Boolean {
        return Logger2.addAppender(logPrinter)
    }

    fun flush(sync: Boolean) {
        if (!initialized.get()) {
            return
        }
        // With sync true the call waits until buffered logs are written; otherwise it only
        // requests a flush.
        if (sync) {
            Log.appenderFlushSync(true)
        } else {
            Log.appenderFlush()
        }
    }

    // Priorities follow android.util.Log: 3 debug, 4 info, 5 warn, 6 error
    private fun printLog(priority: Int, tag: String, msg: String) {
        // Since level is 1, every Android priority (2 and up) passes this check.
        if (priority < level) return
        // Priorities 2 (verbose) and 7 (assert) fall through to Log.v.
        when (priority) {
            3 -> Log.d(tag, msg)
            4 -> Log.i(tag, msg)
            5 -> Log.w(tag, msg)
            6 -> Log.e(tag, msg)
            else -> Log.v(tag, msg)
        }
    }

    /**
     * Calls are serialized, and any call after the first only logs its arguments before returning,
     * so those arguments are ignored.
     */
    @Synchronized
    fun init(
        application: Application,
        dir: String? = null,
        debug: Boolean = ApplicationHolder.isDebug(),
        async: Boolean = true, cachedays: Int = 30,
        compressmode: Int = 1,
        compresslevel: Int = 9,
        maxAliveTime: Long = 0,
        maxFileSize: Long = 20 * 1024 * 1024,
        pubkey: String = ""
    ) {
        Logger2.debug(
            tag,
            "init: $dir debug=${debug} async=$async days=${cachedays}"
        )

        // getAndSet returns the previous value, so only the first caller gets past this line.
        if (initialized.getAndSet(true)) return
        // The xlog stand-in (stubs/java/com/tencent/mars/xlog) has no native libraries to load.

        val config = Xlog.XLogConfig()
        config.apply {
            this.level = if (debug) Log.LEVEL_DEBUG else Log.LEVEL_INFO
            this.cachedays = cachedays
            this.mode = if (async)
                Xlog.AppednerModeAsync
            else
                Xlog.AppednerModeSync
        }

        // If dir is not used, the path is the app cache directory joined with "logs".
        logDir = PathResolver.resolveOrDefault(dir) {
            StringUtil.join(AndroidUtils.getCacheDirPath(application), "logs")
        }

        config.apply {
            this.cachedir = logDir
            this.logdir = logDir
            // The process id in the prefix keeps each process's log files separate.
            this.nameprefix = "P${Process.myPid()}"
            this.compressmode = compressmode
            this.compresslevel = compresslevel
            this.pubkey = pubkey
        }


        // The appender is opened before xlog becomes the log implementation. Console output is
        // then switched off, so logs go only to files.
        Xlog.appenderOpen(config)
        Log.setLogImp(Xlog())
        Log.setConsoleLogOpen(false)
        // A value of zero or less leaves xlog's own limit in place; the default maxFileSize is
        // 20971520 bytes.
        if (maxAliveTime > 0) {
            Log.setMaxAliveTime(maxAliveTime)
        }
        if (maxFileSize > 0) {
            Log.setMaxFileSize(maxFileSize)
        }
        // Registered last, so printLog only runs once xlog is open. The returned Boolean is
        // ignored.
        addLogAppender()
    }
}
