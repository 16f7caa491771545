/*
 * Collects strings (or any elements) into a set that keeps their first order.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StringUtils {
    private StringUtils() {
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }
}
