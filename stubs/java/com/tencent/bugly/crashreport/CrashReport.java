/*
 * Stand-in for Tencent Bugly CrashReport (com.tencent.bugly:crashreport), a crash-reporting
 * service: plain stand-in, nothing is sent anywhere. It keeps the settings the app makes
 * (init, user id, device, channel, user data) and writes each reported exception to the
 * console. Only the members the app calls.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the app's settings in static maps that nothing else reads. initCrashReport here ignores
 * the context and debug flag and installs no handler for uncaught exceptions, unlike Bugly, which
 * begins catching crashes once it is initialized.
 */
public class CrashReport {

    public static class UserStrategy {
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
    }

    private static String appId;
    private static String userId;
    private static final Map<String, String> settings = new LinkedHashMap<>();
    private static final Map<String, String> userData = new LinkedHashMap<>();

    public static synchronized void initCrashReport(Context context, String id, boolean debug, UserStrategy strategy) {
        appId = id;
        if (strategy != null) {
            settings.put("appVersion", strategy.getAppVersion());
            settings.put("appPackageName", strategy.getAppPackageName());
        }
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }

    public static synchronized void setAppChannel(Context context, String channel) {
        settings.put("appChannel", channel);
    }

    public static synchronized void setAppPackage(Context context, String packageName) {
        settings.put("appPackageName", packageName);
    }

    public static synchronized void setAppVersion(Context context, String version) {
        settings.put("appVersion", version);
    }

    public static synchronized void setDeviceId(Context context, String id) {
        settings.put("deviceId", id);
    }

    public static synchronized void setDeviceModel(Context context, String model) {
        settings.put("deviceModel", model);
    }

    public static synchronized void setAllThreadStackEnable(Context context, boolean enable, boolean anrViaReflection) {
        settings.put("allThreadStack", String.valueOf(enable));
    }

    public static synchronized void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        settings.put("developmentDevice", String.valueOf(isDevelopmentDevice));
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized void setUserSceneTag(Context context, int tag) {
        settings.put("userSceneTag", String.valueOf(tag));
    }

    public static synchronized void postCatchedException(Throwable throwable) {
        System.err.println("CrashReport (stand-in, not sent) appId=" + appId + " user=" + userId + ": " + throwable);
    }

    /** No JavaScript monitoring here: reports that it was not set. */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }
}
