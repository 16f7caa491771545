/*
 * Static holder for a UTF-8 Charset and a shared empty byte array, plus helpers for null checks
 * and for hashing a long.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class ByteUtils {

    public static final Charset UTF_8;

    public static final byte[] EMPTY_BYTES;

    static {
        Charset.forName("ISO-8859-1");
        Charset.forName("US-ASCII");
        UTF_8 = Charset.forName("UTF-8");
        EMPTY_BYTES = new byte[0];
        ByteBuffer.wrap(EMPTY_BYTES);
        ByteArrayReader reader = new ByteArrayReader(EMPTY_BYTES, 0, 0, false);
        try {
            // If setting a zero limit on the reader over the empty array fails, the failure
            // surfaces as IllegalArgumentException during class initialization.
            reader.setLimit(0);
        } catch (InvalidDataException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Folds the high 32 bits into the low 32 bits; for example 0x100000002 gives 1 XOR 2 = 3.
     */
    public static int hashLong(long value) {
        return (int) ((value ^ (value >>> 32)) & 4294967295L);
    }
}
