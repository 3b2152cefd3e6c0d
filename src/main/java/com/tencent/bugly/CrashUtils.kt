/*
 * Wraps static CrashReport calls in top-level functions. Many are Context or WebView extensions
 * that pass their receiver as the first argument. @JvmName on the file and on the extensions gives
 * Java callers names such as CrashUtils.setAppChannel instead of the Kotlin names. A strategy
 * built with userStrategy can be handed to crashReport. When appId is null, crashReport reads
 * BUGLY_APP_ID from meta-data, and if that lookup yields null too, null is passed on to
 * initCrashReport.
 */
@file:JvmName("CrashUtils")

package com.tencent.bugly

import android.content.Context
import android.webkit.WebView

import com.tencent.bugly.crashreport.CrashReport

import app.pkg.AppInfo
import app.pkg.getMetaData

import kotlin.jvm.JvmName


/**
 * 创建CrashReport.UserStrategy，预设App版本号与包名后再执行init进行自定义配置。
 */
fun Context.userStrategy(init: CrashReport.UserStrategy.() -> Unit) = CrashReport.UserStrategy(this).apply {
    // 应用的版本号
    appVersion = AppInfo.versionName
    // 当前应用包名
    appPackageName = packageName
    // init runs after the two defaults are assigned, so any value the block sets for appVersion or
    // appPackageName replaces them. Because the function uses apply, it returns the strategy
    // object itself rather than the block's result.
    init()
}

/**
 * 用于测试Java层崩溃捕获
 */
fun testJavaCrash() = CrashReport.testJavaCrash()

/**
 * 设置bugly渠道ID
 */
@JvmName("setAppChannel")
fun Context.setBuglyAppChannel(channel: String) = CrashReport.setAppChannel(this, channel)

/**
 * 设置bugly包名
 */
@JvmName("setAppPackage")
fun Context.setBuglyAppPackage(value: String) = CrashReport.setAppPackage(this, value)

/**
 * 设置bugly版本名
 */
@JvmName("setAppVersion")
fun Context.setBuglyAppVersion(version: String) = CrashReport.setAppVersion(this, version)

/**
 * 设置bugly设备ID
 */
@JvmName("setDeviceId")
fun Context.setBuglyDeviceId(id: String) = CrashReport.setDeviceId(this, id)

/**
 * 设置设备型号
 */
@JvmName("setDeviceModel")
fun Context.setBuglyDeviceModel(model: String) = CrashReport.setDeviceModel(this, model)


/**
 *设置是否上报所有线程堆栈
 */
fun setAllThreadStackEnable(
    context: Context,
    isEnable: Boolean,
    isSetAnrEnableViaReflection: Boolean
) = CrashReport.setAllThreadStackEnable(context, isEnable, isSetAnrEnableViaReflection)

/**
 * 设置是否为开发测试设备
 */
fun setIsTestDevice(context: Context, isTest: Boolean) =
    CrashReport.setIsDevelopmentDevice(context, isTest)

/**
 * 保存自定义数据到bugly
 */
fun putUserData(context: Context, key: String, value: String) =
    CrashReport.putUserData(context, key, value)

/**
 * 设置UserId
 */
@JvmName("setUserId")
fun Context.setBuglyUserId(userId: String) = CrashReport.setUserId(this, userId)

/**
 * 设置tag
 */
@JvmName("setUserTag")
fun Context.setBuglyUserTag(tag: Int) = CrashReport.setUserSceneTag(this, tag)

/**
 * 主动上报捕获的异常
 */
fun reportBugly(throwable: Throwable) = CrashReport.postCatchedException(throwable)

/**
 * The WebView receiver becomes the view argument, and autoInject is passed to CrashReport
 * unchanged.
 */
fun WebView.setJavascriptMonitor(autoInject: Boolean) =
    CrashReport.setJavascriptMonitor(this, autoInject)

/**
 * 初始化bugly
 * @param context 上下文
 * @param appId  bugly的AppId，为空时读取meta-data中的BUGLY_APP_ID
 * @param debug 调试模式开关，true为打开
 * @param strategy 用于自定义补充crash数据
 */
fun crashReport(
    context: Context,
    appId: String? = null,
    debug: Boolean = true,
    strategy: CrashReport.UserStrategy? = null
) = CrashReport.initCrashReport(
    context,
    appId ?: getMetaData(context)?.getString("BUGLY_APP_ID"),
    debug,
    strategy
)
