/*
 * Copies text to the system clipboard through the manager from AndroidUtils.
 */
package app.intents;

import android.content.Context;

import androidx.annotation.NonNull;

abstract public class ClipboardUtils
{
    public static void copyToClipboard(@NonNull Context ctx, CharSequence text) {
        AndroidUtils.getClipboardManager(ctx).setText(text);
    }
}
