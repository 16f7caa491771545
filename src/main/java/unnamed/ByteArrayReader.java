/*
 * A reader over length bytes of an array from offset; immutable says the caller will not change the
 * bytes. setLimit bounds how far reading may go from the current position.
 */
package unnamed;

public final class ByteArrayReader {
    private final int position;
    private final int end;
    public final boolean immutable;
    private int limit;

    public ByteArrayReader(byte[] buffer, int offset, int length, boolean immutable) {
        this.position = offset;
        this.end = offset + length;
        this.limit = end;
        this.immutable = immutable;
    }

    /** Reading may go byteLimit bytes further; a negative limit or one past the end is invalid. */
    public void setLimit(int byteLimit) throws InvalidDataException {
        if (byteLimit < 0) {
            throw new InvalidDataException("Negative byte limit " + byteLimit);
        }
        if (byteLimit > end - position) {
            throw new InvalidDataException("Byte limit " + byteLimit + " is past the end of the input");
        }
        limit = position + byteLimit;
    }
}
