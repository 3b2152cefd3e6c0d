/*
 * Static helpers that fetch Android system services, resolve cache files and start activities or
 * services. Each service getter goes through ContextCompat and may return null. The start helpers
 * catch every Throwable, print it, and report failure as false or null instead of throwing. Before
 * starting, the start helpers add a new-task flag when needed. The "Default" variant takes a bit
 * mask that swaps chosen arguments for their defaults.
 */
package app.intents;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.pkg.IntentQueries;
import app.support.DefaultLocale;
import util.ClassTagUtil;
import util.PathResolver;

import java.io.File;
import java.util.Iterator;
import java.util.List;

abstract public class AndroidUtils
{
    @Nullable
    public static final ActivityManager getActivityManager(@NonNull Context ctx) {
        return ContextCompat.getSystemService(ctx, ActivityManager.class);
    }

    // relative to context.getCacheDir()
    @Nullable
    public static File getCacheFile(@NonNull Context ctx, @NonNull String filename) {
        // An empty name gives null; any other name is resolved under getCacheDir().
        if (filename.length() == 0) {
            return null;
        } else {
            return new File(ctx.getCacheDir(), filename);
        }
    }

    public static String getCacheDirPath(@NonNull Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }

    @Nullable
    public static final ClipboardManager getClipboardManager(@NonNull Context ctx) {
        return ContextCompat.getSystemService(ctx, ClipboardManager.class);
    }

    @Nullable
    public static final ConnectivityManager getConnectivityManager(@NonNull Context ctx) {
        return ContextCompat.getSystemService(ctx, ConnectivityManager.class);
    }

    @Nullable
    public static File getExternalCacheFile(@NonNull Context ctx, @NonNull String s) {
        if (s.length() == 0) {
            return null;
        } else {
            // getExternalCacheDir() can be null when external storage is unavailable; File(null,
            // s) then treats s as a path on its own.
            return new File(ctx.getExternalCacheDir(), s);
        }
    }

    @Nullable
    public static final InputMethodManager getInputMethodManager(@NonNull Context ctx) {
        return ContextCompat.getSystemService(ctx, InputMethodManager.class);
    }

    @Nullable
    public static final NotificationManager getNotificationManager(Context context) {
        return ContextCompat.getSystemService(context, NotificationManager.class);
    }

    @Nullable
    public static final PowerManager getPowerManager(@NonNull Context context) {
        return ContextCompat.getSystemService(context, PowerManager.class);
    }

    @Nullable
    public static final TelephonyManager getTelephonyManager(@NonNull Context context) {
        return (TelephonyManager) ContextCompat.getSystemService(context, TelephonyManager.class);
    }

    @Nullable
    public static final WifiManager getWifiManager(@NonNull Context context) {
        return ContextCompat.getSystemService(context, WifiManager.class);
    }

    public static boolean grantUriPermissions(@NonNull Context ctx, @NonNull Intent intent, @NonNull Uri uri) {
        // Flags 3 is FLAG_GRANT_READ_URI_PERMISSION (1) combined with
        // FLAG_GRANT_WRITE_URI_PERMISSION (2).
        return grantUriPermissionsWithFlags(ctx, intent, uri, 3);
    }

    // grantUriPermission
    public static boolean grantUriPermissionsWithFlags(@NonNull Context ctx, @NonNull Intent intent, @NonNull Uri uri, int grantFlags) {
        // Schemes beginning with ftp or http, which also covers https and ftps, get no grants and
        // return false; a URI with no scheme goes on to granting.
        if (PathResolver.hasText(uri.getScheme())) {
            String lc = uri.getScheme().toLowerCase(DefaultLocale.get());
            if (lc.startsWith("ftp") || lc.startsWith("http")) {
                return false;
            }
        }
        // Grants the URI to the package of every activity that resolves the intent; an empty
        // result grants nothing but still returns true.
        List<ResolveInfo> actList = IntentQueries.queryActivities(ctx, intent, 0);
        Iterator<ResolveInfo> iterator = actList.iterator();
        while (iterator.hasNext()) {
            ctx.grantUriPermission(iterator.next().activityInfo.packageName, uri, grantFlags);
        }
        return true;
    }

    /**
     * Caution! This method may be invoked with a non-activity context.
     */
    public static boolean startActivitySafely(@NonNull Context ctx, @NonNull Intent intent, @Nullable Bundle options) {
        boolean jumped = false; // 表现了该方法的返回值：boolean只表现了jumped跳转OK
        if (ctx instanceof Activity)
        {
            ComponentName cmpn = intent.getComponent();
            String cmp_name = cmpn != null ? cmpn.getClassName() : null;
            // True when the intent targets the caller's own activity class; the launch then goes
            // through the application context with an explicit new-task flag.
            boolean mustInsideActivity = ClassTagUtil.getClassName(ctx).equals(cmp_name);
            if (mustInsideActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx = ((Activity) ctx).getApplication();
            } else {
                // Any other target from an activity, and every non-activity context below, leaves
                // the flag to withNewTaskFlag.
                IntentsKt.withNewTaskFlag(ctx, intent);
            }
        }
        else {
            IntentsKt.withNewTaskFlag(ctx, intent);
        }

        // A failed launch, such as no matching activity, is printed and yields false rather than
        // propagating.
        try {
            if (options != null)
                ctx.startActivity(intent, options);
            else
                ctx.startActivity(intent);
            jumped = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jumped;
    }

    // Uses null options when bit 2 of the mask is set.
    public static boolean startActivitySafelyDefault(Context ctx, Intent intent, Bundle options, int defaultsMask, Object unused) {
        // With mask 2 the options are dropped and the start is plain; with mask 0 they are passed
        // through. The last parameter is ignored.
        return startActivitySafely(ctx, intent, (defaultsMask & 2) != 0 ? null : options);
    }

    @Nullable
    public static final ComponentName startServiceSafely(@NonNull Context context, @NonNull Intent intent) {
        ComponentName runningInfo;
        try {
            // Returns the started component, or null when startService throws.
            runningInfo = context.startService(IntentsKt.withNewTaskFlag(context, intent));
        } catch (Throwable th) {
            th.printStackTrace();
            runningInfo = null;
        }
        return runningInfo;
    }
}
