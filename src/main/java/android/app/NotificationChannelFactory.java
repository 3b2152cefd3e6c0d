/*
 * Builds a NotificationChannel from an id, name and importance with no further setup.
 */
package android.app;

public abstract class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
