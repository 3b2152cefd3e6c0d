/*
 * Public front for the package-private file helpers it inherits: each method forwards its
 * arguments unchanged to the implementation in FileReadingKt or RecursiveDeleteKt, so callers use
 * only this class.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileUtilsKt extends RecursiveDeleteKt {
    public static byte[] readFileBytes(File file) throws IOException {
        return FileReadingKt.readFileBytes(file);
    }

    public static String readFileText$default(File file, Charset charset, int mask, Object marker) {
        return FileReadingKt.readFileText$default(file, charset, mask, marker);
    }

    public static boolean deleteRecursively(File file) {
        return RecursiveDeleteKt.deleteRecursively(file);
    }
}
