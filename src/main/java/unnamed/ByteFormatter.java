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
        int b = value & 0xff;
        return new String(new char[]{Character.forDigit(b >> 4, 16), Character.forDigit(b & 15, 16)});
    }
}
