/*
 * The Application subclass that wires up global services. initCore configures Jackson, installs it
 * as the PersistentStorage codec and starts MMKV and file logging. The main-process hooks then
 * register the network monitor, client options, notification channel, updater and the default
 * refresh-layout setup. Unregistering happens when the main process terminates. Uncaught
 * exceptions go to Bugly only after the user has agreed to the app terms.
 */
package com.xc.nsla

import android.app.BaseApplication
import android.app.NotificationChannelUtils
import android.content.Context
import android.content.res.Configuration
import android.util.PersistentStorage
import app.api.ClientOptions
import app.api.NetworkStateMonitor
import app.context.ApplicationHolder
import app.intents.AndroidUtils
import logging.XLogger
import app.refresh.setDefaultInitializer
import app.ui.AppUpdateHelper
import app.ui.configureClient
import app.ui.VpnUtils
import com.fasterxml.jackson.Jackson
import com.fasterxml.jackson.JacksonCodec
import com.tencent.bugly.reportBugly
import com.tencent.mmkv.MMKVStore
import app.res.ContextHelper

class Startup : BaseApplication() {
    override val logTag: String get() = appTag

    /**
     * Returns true if either adjustment changed the configuration. Because || short-circuits,
     * fixDensity is skipped whenever fixFontScale returns true.
     */
    override fun config(configuration: Configuration): Boolean = ContextHelper.fixFontScale(configuration, 1f) || ContextHelper.fixDensity(configuration, 400)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ApplicationHolder.setDebug(false)
    }

    override fun onMainProcessCreate() {
        super.onMainProcessCreate()
        NetworkStateMonitor.register(this)
        configureClient(ClientOptions())
        NotificationChannelUtils.configureAndRegisterChannel(this, true, true, true, true, 1, null)
        AppUpdateHelper.initUpdater(this)
        setDefaultInitializer(RefreshConfig::configureRefresh)
    }

    override fun onCreateFinished() {
        super.onCreateFinished()
        VpnUtils.launchWechat(this)
    }

    override fun initCore() {
        super.initCore()
        // The shared mapper is configured before JacksonCodec is installed, so AppConfigs values
        // stored through PersistentStorage pass through Jackson.
        Jackson.Default.config(JacksonConfig)
        PersistentStorage.installCodec(JacksonCodec)
        MMKVStore.initialize(this)
        // The maximum log file size is 1024 * 1024 * 5 = 5,242,880 bytes.
        XLogger.init(this, AndroidUtils.getCacheDirPath(this), true, true,
                7, maxFileSize = 1024 * 1024 * 5L)
    }

    override fun onMainProcessTerminate() {
        // Unregisters before super, the reverse of the order used in onMainProcessCreate().
        NetworkStateMonitor.unregister(this)
        super.onMainProcessTerminate()
    }

    /**
     * 全局异常捕获
     * 用户同意协议后上报到 Bugly
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        super.uncaughtException(thread, ex)
        // isAppAgreed defaults to false, so nothing is reported before agreement or after
        // clearKeys removes the key.
        if (AppConfigs.isAppAgreed) {
            reportBugly(ex)
        }
    }
    private val appTag = "VPN"
}
