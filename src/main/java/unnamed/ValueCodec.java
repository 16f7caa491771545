/*
 * The standard message codec of the platform channels. Each value is a type byte followed by its
 * data: null, true, false, 32- and 64-bit integers, doubles (aligned to 8 bytes), UTF-8 strings,
 * byte arrays, lists and maps. Numbers are written little-endian; reading uses the buffer's order.
 * Sizes take one byte below 254, else 254 plus two bytes or 255 plus four bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes values into a ByteArrayOutputStream and parses them back from a ByteBuffer, one type
 * byte per value. Lists and maps recurse through writeValue and readValue, so they nest to any
 * depth. Lengths go through writeSize/readSize, and string and byte data through
 * writeBytes/readBytes. The codec keeps no state, so the shared INSTANCE serves every caller.
 */
public final class ValueCodec {
    public static final ValueCodec INSTANCE = new ValueCodec();

    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            writeLittleEndian(stream, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeLittleEndian(stream, (Long) value, 8);
        } else if (value instanceof Double || value instanceof Float) {
            stream.write(DOUBLE);
            // Zero bytes pad the stream to the next multiple of 8 after the type byte, and
            // readValue skips to the same boundary by buffer position. For example, a type byte
            // written at index 5 leaves size 6, so two zero bytes go before the 8 data bytes.
            while (stream.size() % 8 != 0) {
                stream.write(0);
            }
            writeLittleEndian(stream, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof String) {
            stream.write(STRING);
            // The length written is the UTF-8 byte count, not the number of chars.
            writeBytes(stream, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTE_ARRAY);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeSize(stream, list.size());
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            // value is non-null here, because null was handled first.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    public Object readValue(ByteBuffer buffer) {
        // An exhausted buffer means a value was expected but none remains.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                // Multi-byte reads follow the buffer's byte order, so little-endian data needs a
                // little-endian buffer.
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                while (buffer.position() % 8 != 0) {
                    buffer.get();
                }
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return readBytes(buffer);
            case LIST: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = readSize(buffer);
                // The key is read before its value, since Java evaluates arguments left to right.
                // If a key repeats, the later entry replaces the earlier one.
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                // Any type byte not listed above, including 5 and 9 to 11, is rejected.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeLittleEndian(ByteArrayOutputStream stream, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Byte i takes bits 8i to 8i+7, and stream.write keeps only the low 8 bits. For
            // example, 0x0102 written as 2 bytes gives 0x02 then 0x01.
            stream.write((int) (value >>> (8 * i)));
        }
    }

    private static void writeSize(ByteArrayOutputStream stream, int size) {
        // For example, size 253 is one byte; 300 becomes 254, 0x2C, 0x01; and 70000 becomes 255
        // followed by four bytes.
        if (size < 254) {
            stream.write(size);
        } else if (size <= 0xffff) {
            stream.write(254);
            writeLittleEndian(stream, size, 2);
        } else {
            stream.write(255);
            writeLittleEndian(stream, size, 4);
        }
    }

    private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    private static int readSize(ByteBuffer buffer) {
        // Masking with 0xff makes the byte unsigned, so the 254 and 255 markers are recognised.
        int first = buffer.get() & 0xff;
        if (first < 254) {
            return first;
        }
        // Marker 254 reads an unsigned 16-bit char; marker 255 reads a 4-byte int.
        return first == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        // The buffer must hold the full length; otherwise ByteBuffer.get throws
        // BufferUnderflowException.
        buffer.get(bytes);
        return bytes;
    }
}
