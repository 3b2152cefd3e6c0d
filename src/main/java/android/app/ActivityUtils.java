/*
 * Static helpers for an Activity and the process's ActivityThread that avoid failing on a missing
 * window or a thrown error. The two window helpers do nothing when getWindow returns null. The two
 * wrapped calls catch any Throwable, print it and report false.
 */
package android.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import app.ui2.WindowUtils;

public abstract class ActivityUtils {

    /**
     * Maps 0 and 8 to 2, and 1 and 9 to 1. Every other value, negatives included, maps to 0.
     */
    public static final int resolveDisplayMode(int displayMode) {
        switch (displayMode) {
            case 0:
            case 8:
                return 2;
            case 1:
            case 9:
                return 1;
            default:
                return 0;
        }
    }

    public static final boolean hasWindowFeature(Activity activity, int feature) {
        Window window = activity.getWindow();
        return window != null && WindowUtils.hasFocusedViewFlag(window, feature);
    }

    public static final void setSoftInputMode(Activity activity, Integer softInputMode) {
        Window window = activity.getWindow();
        if (window != null) {
            // A null mode is sent as 0.
            window.setSoftInputMode(softInputMode != null ? softInputMode : 0);
        }
    }

    public static final boolean setHiddenApiWarningShown(boolean shown) {
        boolean ok = true;
        try {
            // Below SDK 28 nothing is set and the result stays true.
            if (Build.VERSION.SDK_INT >= 28) {
                // avoid hidden API usage warnings on Android P and above
                kotlinx.reflect.FieldSetter.setField(
                        ActivityThread.currentActivityThread(),
                        ActivityThread.class,
                        "mHiddenApiWarningShown",
                        shown);
            }
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace();
        }
        return ok;
    }

    public static final boolean startActivityForResultSafely(Activity activity, int requestCode, Intent intent, Bundle options) {
        boolean ok = true;
        try {
            // The result only reports whether the launch call threw, not whether a result ever
            // comes back.
            activity.startActivityForResult(intent, requestCode, options);
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace();
        }
        return ok;
    }

}
