/*
 * Builds notification channels and registers them with the system notification manager, and does
 * nothing on SDK levels below 26. Creation can pass the new channel to a callback, and
 * registration catches any Throwable and reports false. The combined methods chain the two steps,
 * so a null channel stops before registration. The default channel uses the package name as its id
 * and the app label as its name.
 */
package android.app;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import app.intents.AndroidUtils;
import app.pkg.IntentQueries;

import kotlin.jvm.functions.Function1;

public abstract class NotificationChannelUtils {

    public static final NotificationChannel createChannel(
            String id,
            CharSequence name,
            int importance,
            Function1 config) {
        NotificationChannel channel = null;
        // Below SDK 26 the result is null and config is never called.
        if (Build.VERSION.SDK_INT >= 26) {
            channel = NotificationChannelFactory.create(id, name, importance);
            if (config != null) {
                // The callback's return value is ignored; it works only by changing the channel.
                config.invoke(channel);
            }
        }
        return channel;
    }

    public static final boolean registerChannel(Context context, NotificationChannel channel) {
        boolean ok = false;
        // On older SDKs the method reports false without touching the manager.
        if (Build.VERSION.SDK_INT >= 26) {
            ok = true;
            try {
                AndroidUtils.getNotificationManager(context).createNotificationChannel(channel);
            } catch (Throwable t) {
                ok = false;
                t.printStackTrace();
            }
        }
        return ok;
    }

    public static final boolean createAndRegisterChannel(Context context, String id, CharSequence name, int importance, Function1 config) {
        NotificationChannel channel = createChannel(id, name, importance, config);
        return channel != null
                && registerChannel(context, channel);
    }

    public static final boolean configureAndRegisterChannel(Context context, boolean enableLights, boolean enableVibration, boolean setShowBadge, boolean setBypassDnd, int lockscreenVisibility, Function1 config) {
        NotificationChannel channel = createDefaultChannel(context, config);
        if (channel == null) {
            return false;
        }
        // These five settings are applied after config has run, so they override any value config
        // set for them.
        channel.enableLights(enableLights);
        channel.enableVibration(enableVibration);
        channel.setShowBadge(setShowBadge);
        channel.setBypassDnd(setBypassDnd);
        channel.setLockscreenVisibility(lockscreenVisibility);
        return registerChannel(context, channel);
    }

    public static final NotificationChannel createDefaultChannel(Context context, Function1 config) {
        return createChannel(getPackageName(context), getAppLabel(context), 4, config);
    }

    public static final boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static final String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static final CharSequence getAppLabel(Context context) {
        return IntentQueries.getApplicationLabel(context);
    }

}
