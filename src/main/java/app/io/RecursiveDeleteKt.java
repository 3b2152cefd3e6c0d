/*
 * Deletes a file or a directory tree by walking it bottom-up and deleting each entry it yields.
 */
package app.io;

import java.io.File;
import java.util.Iterator;

abstract class RecursiveDeleteKt extends FileWalkKt {
    // Deletes children before their parents; true only if everything is gone.
    public static boolean deleteRecursively(File file) {
        Iterator<File> it = FileWalkKt.walkBottomUp(file).iterator();
        boolean allDeleted = true;
        while (true) {
            while (it.hasNext()) {
                File next = it.next();
                // A failed delete counts only if the file still exists, so an entry already gone
                // is not an error, and the walk carries on after any failure.
                if (!next.delete() && next.exists()) {
                    allDeleted = false;
                }
            }
            return allDeleted;
        }
    }
}
