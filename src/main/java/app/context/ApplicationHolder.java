/*
 * Keeps a process-wide Application reference and debug flag in static fields. getApplication
 * returns the cached Application, or looks it up through the framework and caches it when the
 * cache is empty.
 */
package app.context;

import android.app.ActivityThread;
import android.app.AppGlobals;
import android.app.Application;

import java.lang.ref.WeakReference;

public abstract class ApplicationHolder {

    private static boolean debug = false;
    /**
     * Weak, so this holder alone does not keep the Application reachable.
     */
    private static WeakReference<Application> applicationRef;

    public static final Application getApplication() {
        WeakReference<Application> reference = applicationRef;
        Application application = reference == null ? null : reference.get();
        // Covers an unset reference, a collected one, and a null lookup result.
        if (application == null) {
            application = currentApplication();
            applicationRef = new WeakReference<>(application);
        }
        return application;
    }

    public static final Application currentApplication() {
        Application application;
        try {
            application = ActivityThread.currentApplication();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            application = AppGlobals.getInitialApplication();
        }
        return application;
    }

    public static final boolean isDebug() {
        return debug;
    }

    public static final void setApplication(Application application) {
        applicationRef = new WeakReference<>(application);
    }

    public static final void setDebug(boolean debug) {
        ApplicationHolder.debug = debug;
    }
}
