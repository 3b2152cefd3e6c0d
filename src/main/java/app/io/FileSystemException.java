/*
 * IOException base for file errors that keeps the file, an optional second file and a reason, and
 * builds its message from them with FileErrorsKt.formatMessage.
 */
package app.io;

import java.io.File;
import java.io.IOException;

public abstract class FileSystemException extends IOException {

    private final File file;
    private final File otherFile;
    private final String reason;

    public FileSystemException(File file, File otherFile, String reason) {
        super(FileErrorsKt.formatMessage(file, otherFile, reason));
        this.file = file;
        this.otherFile = otherFile;
        this.reason = reason;
    }
}
