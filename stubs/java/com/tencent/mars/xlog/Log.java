// Stand-in for Tencent mars xlog's Log facade (not served here); see Xlog.java. Only the members the
// app calls. Lines go to the Xlog set by setLogImp; console output is printed only when opened.
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static Xlog logImp;
    private static boolean consoleLogOpen = true;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setMaxFileSize(long size) {
        Xlog.maxFileSize = size;
    }

    /** In seconds, as the library takes it. */
    public static void setMaxAliveTime(long seconds) {
        Xlog.maxAliveTime = seconds;
    }

    public static void appenderFlush() {
        if (logImp != null) Xlog.flush();
    }

    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) Xlog.flush();
    }

    public static void v(String tag, String msg) { log(LEVEL_VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { log(LEVEL_DEBUG, tag, msg); }
    public static void i(String tag, String msg) { log(LEVEL_INFO, tag, msg); }
    public static void w(String tag, String msg) { log(LEVEL_WARNING, tag, msg); }
    public static void e(String tag, String msg) { log(LEVEL_ERROR, tag, msg); }

    private static void log(int level, String tag, String msg) {
        if (consoleLogOpen) System.out.println(tag + ": " + msg);
        if (logImp != null) Xlog.write(level, tag, msg);
    }
}
