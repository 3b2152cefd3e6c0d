/*
 * Builders for intents that dial a number, install an APK file and pick a document tree, plus a
 * helper that adds URI grant flags. The installer intent is built only for an existing file. The
 * document-tree builder has a "Default" variant whose bit mask swaps chosen arguments for their
 * defaults.
 */
package app.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import storage.FileUriProvider;
import fileutil.FileUtilsKt;

import java.io.File;

abstract public class IntentUtils
{
    public static Intent dialIntent(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
        // number is appended to "tel:" as given.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    // Adds read, write, persistable and prefix URI grant flags.
    @NonNull
    public static Intent withUriGrantFlags(@NonNull Intent intent) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        return intent.addFlags(flags);
    }

    @Nullable
    public static Intent installApkIntent(@NonNull Context context, @NonNull File apkFile) {
        // A missing path or a non-file gives null instead of an intent.
        if (!FileUtilsKt.isExistingFile(apkFile)) {
            return null;
        } else {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);  // "android.intent.action.INSTALL_PACKAGE"
            Uri uri = FileUriProvider.getUriForFile(context, apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_ORIGINATING_UID, -1);
            // The read grant lets the installer open the file URI built above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            IntentsKt.withNewTaskFlag(context, intent);
            return intent;
        }
    }

    public static Intent openDocumentTreeIntent(boolean localOnly, Uri initialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        // EXTRA_INITIAL_URI exists only from API 26, so older devices get the intent without a
        // starting location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (initialUri != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
            }
        }
        return intent;
    }

    // Bit 1 of the mask selects localOnly = true, bit 2 a null initial URI.
    public static Intent openDocumentTreeIntentDefault(boolean localOnly, Uri initialUri, int defaultsMask, Object unused) {
        // For example, mask 3 gives localOnly true and a null initial URI, while mask 0 passes
        // both arguments unchanged.
        return openDocumentTreeIntent((defaultsMask & 1) != 0 ? true : localOnly, (defaultsMask & 2) != 0 ? null : initialUri);
    }
}
