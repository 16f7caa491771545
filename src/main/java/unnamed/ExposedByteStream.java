/*
 * A ByteArrayOutputStream whose internal buffer can be read without a copy; only the first
 * size() bytes of buffer() are written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
    public byte[] buffer() {
        return buf;
    }
}
