/*
 * Checks runtime permissions and narrows permission arrays to the ones that still need attention.
 * These are the permissions not granted, those whose request results were not granted, and those
 * for which the system suggests showing a rationale. Each filter keeps the input order and any
 * duplicates, and returns an empty array when nothing matches.
 */
package android.app;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

public abstract class PermissionUtils {

    public static final boolean hasPermission(Context context, String permission) {
        // The branch follows the app's targetSdkVersion, not the device's SDK level. Apps
        // targeting below 23 go through PermissionChecker.
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static final String[] getDeniedPermissions(Context context, String... permissions) {
        Collection<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[0]);
    }

    // Keeps the permissions whose grant result is not PERMISSION_GRANTED
    public static final String[] filterGrantedPermissions(String[] permissions, final int[] grantResults) {
        // When the two arrays differ in length, the input array itself is returned unfiltered.
        String[] result = permissions;
        if (permissions.length == grantResults.length) {
            // Pairing each permission with its index lets the first pass read grantResults at the
            // same position. For example, {A, B, C} with {0, -1, -1} keeps B and C, since
            // PERMISSION_GRANTED is 0.
            Iterable indexedPermissions = ArraysKt.withIndex(permissions);
            Collection filtered = new ArrayList();
            Iterator iterator = indexedPermissions.iterator();
            while (iterator.hasNext()) {
                Object element;
                element = iterator.next();
                IndexedValue indexed = (IndexedValue) element;
                int index = indexed.getIndex();
                boolean adding = grantResults[index] != PackageManager.PERMISSION_GRANTED;

                if (adding) {
                    filtered.add(element);
                }
            }

            // The second pass unwraps the kept pairs back to plain strings.
            Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(filtered, 10));
            iterator = filtered.iterator();

            while (iterator.hasNext()) {
                IndexedValue indexed = (IndexedValue) iterator.next();
                values.add((String) indexed.getValue());
            }

            result = (String[]) values.toArray(new String[0]);
        }

        return result;
    }

    public static final String[] getRationalePermissions(Activity activity, String... permissions) {
        Collection<String> rationalePermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationalePermissions.add(permission);
            }
        }
        return rationalePermissions.toArray(new String[0]);
    }

}
