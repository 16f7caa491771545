/*
 * Joins the elements of an Iterable into one string, like Kotlin's joinToString.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * A null prefix, postfix or transform takes Kotlin's default (empty, empty, toString); mask is
     * the caller's Kotlin default-argument mask (62: all but the separator left at their defaults).
     */
    public static <T> String joinToString(Iterable<T> items, String separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", transform);
    }
}
