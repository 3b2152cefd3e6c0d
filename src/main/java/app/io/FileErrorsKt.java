/*
 * Builds an exception message from a file, an optional second file and an optional reason; all
 * three give "a.txt -> b.txt: exists", a null second file gives "a.txt: exists".
 */
package app.io;

import java.io.File;

public abstract class FileErrorsKt {
    public static final String formatMessage(File file, File otherFile, String reason) {
        return buildMessage(file, otherFile, reason);
    }

    private static final String buildMessage(File file, File otherFile, String reason) {
        StringBuilder sb = new StringBuilder(file.toString());
        if (otherFile != null) {
            sb.append(" -> " + otherFile);
        }
        if (reason != null) {
            sb.append(": " + reason);
        }
        return sb.toString();
    }
}
