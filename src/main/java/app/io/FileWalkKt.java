/*
 * Creates FileTreeWalk instances over a root in a chosen direction; walkBottomUp is the BOTTOM_UP
 * case that deleteRecursively iterates.
 */
package app.io;

import java.io.File;

abstract class FileWalkKt extends FileReadingKt {
    public static final FileTreeWalk walkWithOrder(File file, FileWalkDirection fileWalkDirection) {
        return new FileTreeWalk(file, fileWalkDirection);
    }

    public static final FileTreeWalk walkBottomUp(File file) {
        return walkWithOrder(file, FileWalkDirection.BOTTOM_UP);
    }
}
