/*
 * Base application that, during attach, wraps its context with the subclass's display metrics and
 * config callback, publishes itself to ApplicationHolder and installs MultiDex. onCreate chains a
 * logging crash handler in front of the previous default and initializes logging and context
 * access. It then branches to a main-process or other-process hook by comparing the process name
 * with the package name. Memory-trim callbacks fan out to cumulative hooks by level, and
 * onTerminate runs the teardown hooks before marking the instance terminated, so that
 * handleMessage stops dispatching.
 */
package android.app

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.os.getCurrentProcessName
import android.os.ToastHelper
import android.util.CachedStorage
import android.util.ContextProvider
import android.util.DisplayMetrics
import android.util.Logger2LogFileAppender
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.processLifecycle
import androidx.multidex.MultiDex
import content.wrap
import app.context.ApplicationHolder
import app.pkg.AppInfo
import app.support.Logger2
import taskrunner.TaskRunner
import util.ClassTagUtil

public abstract class BaseApplication : Application(), Thread.UncaughtExceptionHandler, LifecycleOwner, Handler.Callback {

    protected val TAG: String by lazy { ClassTagUtil.tagOf(this) }


    protected open val displayMetrics: DisplayMetrics?
        get() = null

    protected abstract val logTag: String

    // The application label, or the class tag when the label is blank
    private val processTag: String by lazy {
        AppInfo.label.ifBlank { TAG }.toString()
    }

    protected open fun onPreTerminate() {}

    protected open fun onRunningLowTrim() {}
    protected open fun onRunningModerateTrim() {}
    protected open fun onRunningCriticalTrim() {}

    protected open fun onUiHiddenTrim() {}

    protected open fun onBackgroundTrim() {}
    protected open fun onModerateTrim() {}
    protected open fun onCompleteTrim() {}

    protected open fun onCreateFinished() {}

    protected open fun onTerminated() {}

    public override val lifecycle: Lifecycle
        get() {
            return processLifecycle
        }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(wrap(base, displayMetrics) { config(it) })
        ActivityUtils.setHiddenApiWarningShown(false)
        ApplicationHolder.setApplication(this)
        MultiDex.install(this)
    }

    protected abstract fun config(configuration: Configuration): Boolean

    protected open fun onOtherProcessCreate(processName: String) {}
    protected open fun onMainProcessCreate() {
        Logger2.trace(TAG, "onCreateOnMainProcess")
    }

    override fun handleMessage(msg: Message): Boolean {
        return !terminated && handle(msg)
    }

    protected open fun handle(msg: Message): Boolean {
        return false
    }

    public override fun onCreate() {
        super.onCreate()
        // This handler logs, then hands the crash on to the earlier default handler, which ends
        // the process.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            uncaughtException(thread, throwable)
            // Skipped when no handler was installed before this one.
            previousHandler?.uncaughtException(thread, throwable)
        }
        initCore()
        ToastHelper.defaultInstance.addCallback(this)

        val processName = getCurrentProcessName(this).orEmpty()
        // The match ignores case. A null process name becomes empty and so takes the other-process
        // branch, as does any name with a suffix after the package name, such as a process
        // declared with a colon.
        if (packageName.equals(processName, true)) {
            onMainProcessCreate()
        } else {
            onOtherProcessCreate(processName)
        }

        onCreateFinished()
    }

    protected open fun initCore() {
        Logger2.initialize(logTag)
        // The log file appender is attached only when ApplicationHolder reports a debug build.
        if (ApplicationHolder.isDebug()) Logger2LogFileAppender.attach(Logger2)
        ContextProvider.attach(this)
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        Logger2.trace(TAG, "onLowMemory")
    }

    public override fun onTerminate() {
        onPreTerminate()
        val processName = getCurrentProcessName(this).orEmpty()
        if (packageName.equals(processName, true)) {
            onMainProcessTerminate()
        } else {
            onOtherProcessTerminate(processName)
        }
        ToastHelper.defaultInstance.clear()
        // Shared helpers are torn down before the framework call, and terminated is set last,
        // after onTerminated.
        TaskRunner.shutdown()
        super.onTerminate()
        onTerminated()
        terminated = true
    }

    protected open fun onOtherProcessTerminate(processName: String) {
    }

    protected open fun onMainProcessTerminate() {
        // Clears CachedStorage after logging the trace.
        Logger2.trace(TAG, "onTerminateOnMainProcess").also { CachedStorage.clearAll() }
    }

    public override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Logger2.trace(TAG, "onTrimMemory(level: $level)")
        // Thresholds are cumulative: each level runs every hook whose constant it reaches. Level
        // 40, for example, runs the running-moderate, running-low, running-critical, UI-hidden and
        // background hooks but not the moderate or complete ones.
        if (level >= TRIM_MEMORY_RUNNING_MODERATE) {//5
            onRunningModerateTrim()
        }
        if (level >= TRIM_MEMORY_RUNNING_LOW) {//10
            onRunningLowTrim()
        }
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {//15
            onRunningCriticalTrim()
        }
        if (level >= TRIM_MEMORY_UI_HIDDEN) {//20
            onUiHiddenTrim()
        }
        if (level >= TRIM_MEMORY_BACKGROUND) {//40
            onBackgroundTrim()
        }
        if (level >= TRIM_MEMORY_MODERATE) { //60
            onModerateTrim()
        }
        if (level >= TRIM_MEMORY_COMPLETE) { //80
            onCompleteTrim()
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only logs; ending the process is left to the previous handler chained in onCreate.
        Logger2.fatal(TAG, "uncaughtException", throwable = e)
    }

    /**
     * Set at the end of onTerminate; from then on, handleMessage returns false.
     */
    private var terminated = false
}
