/*
 * Exposes the internal array without the copy that toByteArray makes; only its first size() bytes
 * hold written data.
 */
package app.io;

import java.io.ByteArrayOutputStream;

final class ExposedBufferStream extends ByteArrayOutputStream {
    public ExposedBufferStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return buf;
    }
}
