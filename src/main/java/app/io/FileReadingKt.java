/*
 * Reads a whole file as bytes or as text. readFileBytes sizes an array from the reported length,
 * fills it, then trims or grows it if the file proved shorter or longer. readFileText decodes
 * through a reader and readText. Both close their stream with closeFinally, so a close error never
 * replaces a read error.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import charsets.CharsetDefaults;
import kotlin.collections.ArraysKt;
import kotlin.io.ConstantsKt;

abstract class FileReadingKt extends FilePathComponentsKt {
    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bytes;
        try {
            long length = file.length();
            // Arrays are indexed by int, so a length above Integer.MAX_VALUE cannot be held in
            // one.
            if (length > 2147483647L) {
                throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
            }
            int size = (int) length;
            bytes = new byte[size];
            int remaining = size;
            int offset = 0;
            // read may return fewer bytes than asked, so offset advances until the array is full
            // or end of stream (-1) comes early.
            while (remaining > 0) {
                int read = fileInputStream.read(bytes, offset, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                offset += read;
            }
            if (remaining > 0) {
                // Fewer bytes than the reported length: trim to what was read.
                bytes = Arrays.copyOf(bytes, offset);
            } else {
                // More data may follow the reported length: append it.
                int next = fileInputStream.read();
                if (next != -1) {
                    // The extra stream starts with the one byte already read, then receives the
                    // rest of the stream.
                    ExposedBufferStream extra = new ExposedBufferStream(8193);
                    extra.write(next);
                    StreamsKt.copyTo(fileInputStream, extra, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    int totalSize = extra.size() + size;
                    // An int sum that goes negative has overflowed past Integer.MAX_VALUE.
                    if (totalSize < 0) {
                        throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                    }
                    byte[] grown = Arrays.copyOf(bytes, totalSize);
                    // Places the extra bytes after the first size bytes: size 10 with 5 extra
                    // gives a 15-byte array, with the extra bytes at 10 to 14.
                    bytes = ArraysKt.copyInto(extra.getBuffer(), grown, size, 0, extra.size());
                }
            }
        } catch (Throwable th) {
            // Rethrows the original failure while the stream is closed, with any close error added
            // to it as suppressed.
            try {
                throw th;
            } finally {
                CloseablesKt.closeFinally(fileInputStream, th);
            }
        }
        CloseablesKt.closeFinally(fileInputStream, null);
        return bytes;
    }

    public static final String readFileText(File file, Charset charset) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                text = ReadersKt.readText(inputStreamReader);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseablesKt.closeFinally(inputStreamReader, th);
                }
            }
            CloseablesKt.closeFinally(inputStreamReader, null);
            return text;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Bit 0 of mask marks the charset as omitted, which selects the default charset.
     */
    public static String readFileText$default(File file, Charset charset, int mask, Object marker) {
        if ((mask & 1) != 0) {
            charset = CharsetDefaults.defaultCharset;
        }
        return readFileText(file, charset);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
