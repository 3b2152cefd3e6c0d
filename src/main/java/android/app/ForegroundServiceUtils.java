/*
 * Calls startForeground on a service and turns any Throwable into a printed stack trace and a
 * false result, so callers check the boolean instead of catching.
 */
package android.app;

public abstract class ForegroundServiceUtils {

    public static final boolean startForegroundSafely(Service service, int id, Notification notification) {
        boolean ok = true;
        try {
            service.startForeground(id, notification);
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace();
        }
        return ok;
    }

}
