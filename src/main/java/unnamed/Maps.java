/*
 * Builds the reply maps of the update channel from KeyValue entries, in their given order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class Maps {
    private Maps() {
    }

    /** The result is a LinkedHashMap, so callers may hand it on as Serializable. */
    public static LinkedHashMap<String, Object> mapOf(KeyValue[] entries) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
