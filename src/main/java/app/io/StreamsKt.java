/*
 * Copies an input stream to an output stream through one buffer of bufferSize until read returns
 * -1, counting bytes in a long so totals past the int range fit; neither stream is closed.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamsKt {
    public static final long copyTo(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        long copied = 0;
        byte[] buffer = new byte[bufferSize];
        int read = inputStream.read(buffer);
        while (read >= 0) {
            outputStream.write(buffer, 0, read);
            copied += (long) read;
            read = inputStream.read(buffer);
        }
        return copied;
    }
}
