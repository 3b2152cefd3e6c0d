/*
 * Copies characters from a reader to a writer in chunks of bufferSize and returns the count as a
 * long. readText uses this with a StringWriter to drain a reader into one String. The reader is
 * not closed here.
 */
package app.io;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import kotlin.io.ConstantsKt;

public abstract class ReadersKt {
    public static final long copyTo(Reader reader, Writer writer, int bufferSize) {
        try {
            long copied = 0;
            char[] buffer = new char[bufferSize];
            int read = reader.read(buffer);
            // A read of 0 chars keeps the loop going; only -1, meaning end of stream, stops it.
            while (read >= 0) {
                writer.write(buffer, 0, read);
                copied += read;
                read = reader.read(buffer);
            }
            return copied;
        } catch (Throwable undeclared) {
            // Reader and Writer throw checked IOException, which is passed on here without a
            // throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    public static final String readText(Reader reader) {
        StringWriter stringWriter = new StringWriter();
        copyTo(reader, stringWriter, ConstantsKt.DEFAULT_BUFFER_SIZE);
        return stringWriter.toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
