/*
 * Formats one byte as two lower-case hex digits; a Kotlin (Byte) -> CharSequence for joinToString.
 * The kind number only tells which caller built it; every kind formats the same way.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ByteFormatter implements Function1<Byte, CharSequence> {
    public ByteFormatter(int kind) {
    }

    @Override
    public CharSequence invoke(Byte value) {
        int unsigned = value & 0xff;
        return new String(new char[]{Character.forDigit(unsigned >> 4, 16), Character.forDigit(unsigned & 15, 16)});
    }
}
