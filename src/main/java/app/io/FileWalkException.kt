/*
 * Reports a file walk failure as a FileSystemException carrying the source, an optional target and
 * a reason.
 */
package app.io

import java.io.File

internal class FileWalkException(
    source: File,
    target: File? = null,
    message: String? = null,
) : FileSystemException(
    file = source,
    other = target,
    reason = message
)
