package com.xc.nsla

import android.app.b_2
import android.app.l_2
import android.content.Context
import android.content.res.Configuration
import android.util.c_2
import app.api.ClientOptions
import app.api.NetworkStateMonitor
import app.context.ApplicationHolder
import app.intents.AndroidUtils
import logging.XLogger
import app.refresh.RefreshDefaults
import app.ui.AppUpdateHelper
import app.ui.NetworkHelper
import app.ui.VpnUtils
import com.fasterxml.jackson.Jackson
import com.fasterxml.jackson.JacksonUtils
import com.tencent.bugly.CrashUtils
import com.tencent.mmkv.e_2
import app.res.ContextHelper

class Startup : b_2() {
    override fun b(): String = appTag

    /**
     * The || short-circuits, so fixDensity runs only when fixFontScale returns false.
     */
    override fun Configuration.a(): Boolean = ContextHelper.fixFontScale(this, 1f) || ContextHelper.fixDensity(this, 400)

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        ApplicationHolder.setEnabled(false)
    }

    override fun g() {
        super.g()
        NetworkStateMonitor.register(this)
        NetworkHelper.initClient(this, ClientOptions())
        l_2.e(this)
        AppUpdateHelper.initUpdater(this)
        RefreshDefaults.setDefaultInitializer(RefreshConfig::configureRefresh)
    }

    override fun k() {
        super.k()
        VpnUtils.launchWechat(this)
    }

    override fun m() {
        super.m()
        Jackson.Default.config(JacksonConfig)
        c_2.g(JacksonUtils.getJacksonCodec())
        e_2.e(this)
        // The max log file size is 5 * 1024 * 1024 = 5,242,880 bytes, kept in the cache dir.
        XLogger.init(this, AndroidUtils.getCacheDirPath(this), true, true,
                7, maxFileSize = 1024 * 1024 * 5L)
    }

    override fun r() {
        // Unregisters before super, the reverse of the order used in g().
        NetworkStateMonitor.unregister(this)
        super.r()
    }

    /**
     * 全局异常捕获
     * 用户同意协议后上报到 Bugly
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // Super handles the crash first. It is sent to Bugly only after the user has agreed, and
        // agreement defaults to false.
        super.uncaughtException(thread, ex)
        if (AppConfigs.isAppAgreed) {
            CrashUtils.reportBugly(ex)
        }
    }
    private val appTag = "VPN"
}
