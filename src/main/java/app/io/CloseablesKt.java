/*
 * Closes a stream once work on it has ended. With no earlier failure a close error is thrown, but
 * when a cause is given a close error is attached to it as suppressed, so the first failure is the
 * one that surfaces.
 */
package app.io;

import java.io.Closeable;

import errors.ThrowableUtils;

public abstract class CloseablesKt {
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    ThrowableUtils.addSuppressed(cause, closeError);
                }
            }
        } catch (Throwable undeclared) {
            // Close may throw checked IOException, which sneakyThrow passes on without a throws
            // clause.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
