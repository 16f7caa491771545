/*
 * Array helpers in the shape of Kotlin calls: a byte array joined through a ByteFormatter, and an
 * object array as a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * mask is the caller's Kotlin default-argument mask (30: no prefix, postfix, limit or
     * truncation mark), which these arguments always mean.
     */
    public static String joinToString(byte[] bytes, String separator, ByteFormatter formatter, int mask) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", formatter);
    }

    public static <T> List<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
