/*
 * Sends log lines to Logger2 and also adds each message to a bounded queue with capacity 1000.
 * When a throwable is given, the queued text is the message, a newline and the stack trace, while
 * Logger2 receives the message and throwable separately. The two-argument error overload delegates
 * with a null throwable.
 */
package app.session;

import app.support.Logger2;
import buffers.BoundedQueue;
import kotlin.ExceptionsKt;

public final class AppLog {
    public static final AppLog instance = new AppLog();

    private static final BoundedQueue<String> recentLogs = BoundedQueue.withCapacity(1000);

    private AppLog() {
    }

    public static void log(String tag, String message) {
        Logger2.Companion.debug(tag, message, new Object[0], null, 0, 0);
        recentLogs.add(message);
    }

    public static void logWithThrowable(String tag, String message, Throwable throwable) {
        Logger2.Companion.debug(tag, message, new Object[0], throwable, 0, 0);
        recentLogs.add(throwable != null ? message + "\n" + ExceptionsKt.stackTraceToString(throwable) : message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Logger2.Companion.error(tag, message, new Object[0], throwable, 0, 0);
        recentLogs.add(throwable != null ? message + "\n" + ExceptionsKt.stackTraceToString(throwable) : message);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }
}
