package app.io;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class ReadersKt {
    public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int mask, Object marker) {
        // Bit 2 means bufferSize was omitted, so 8192 chars is used.
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }
        return copyTo(reader, writer, bufferSize);
    }

    /**
     * Leaves reader and writer open; returns the number of chars copied.
     */
    public static final long copyTo(Reader reader, Writer writer, int bufferSize) {
        try {
            long copied = 0;
            char[] buffer = new char[bufferSize];
            int read = reader.read(buffer);
            while (read >= 0) {
                writer.write(buffer, 0, read);
                copied += read;
                read = reader.read(buffer);
            }
            return copied;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads to the end of the stream and does not close the reader.
     */
    public static final String readText(Reader reader) {
        StringWriter stringWriter = new StringWriter();
        copyTo$default(reader, stringWriter, 0, 2, null);
        return stringWriter.toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
