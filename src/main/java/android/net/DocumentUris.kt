package android.net

import android.content.Context
import android.content.Intent
import android.provider.DocumentsContract
import app.intents.writeToUri
import java.io.OutputStream

/*
 * Helpers for document Uris picked by the user.
 */

/**
 * Where the document is, for showing to the user: its document id (such as
 * "primary:Download/file.log"), or the Uri itself when it is not a document Uri.
 */
fun Context.documentPath(uri: Uri): String =
    runCatching { DocumentsContract.getDocumentId(uri) }.getOrNull() ?: uri.toString()

/**
 * Writes to the document with [block]; [default] when it cannot be opened.
 */
fun <T> Context.writeToDocument(uri: Uri, default: T, block: (OutputStream) -> T): T =
    contentResolver.writeToUri(uri, default) { block(this) }

/**
 * Keeps read and write access to the picked Uri across restarts.
 */
fun Context.keepUriPermission(uri: Uri) {
    contentResolver.takePersistableUriPermission(
        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
}
