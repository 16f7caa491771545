/*
 * A map sorted by key that keeps its first arraySize entries in a sorted list and the rest in a
 * sorted overflow map. Both stores start as shared empty ones; ensureMutable swaps in mutable
 * stores before the first change. Its entry set iterates with MapEntryIterator.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ArrayBackedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    private final int arraySize;
    public List<Map.Entry<K, V>> entries = Collections.emptyList();
    public Map<K, V> overflow = Collections.emptyMap();

    public ArrayBackedMap(int arraySize) {
        this.arraySize = arraySize;
    }

    @Override
    public V put(K key, V value) {
        ensureMutable();
        int low = 0;
        int high = entries.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int order = key.compareTo(entries.get(mid).getKey());
            if (order == 0) {
                return entries.get(mid).setValue(value);
            }
            if (order < 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        if (low >= arraySize) {
            return overflow.put(key, value);
        }
        // A full list pushes its last entry into the overflow, whose keys are all greater.
        if (entries.size() == arraySize) {
            Map.Entry<K, V> last = entries.remove(arraySize - 1);
            overflow.put(last.getKey(), last.getValue());
        }
        entries.add(low, new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Iterator<Map.Entry<K, V>> iterator() {
                return new MapEntryIterator(ArrayBackedMap.this);
            }

            @Override
            public int size() {
                return entries.size() + overflow.size();
            }
        };
    }

    public void ensureMutable() {
        if (!(entries instanceof ArrayList)) {
            entries = new ArrayList<>(entries);
        }
        if (!(overflow instanceof TreeMap)) {
            overflow = new TreeMap<>(overflow);
        }
    }

    /** Removes the list entry at index; the smallest overflow entry moves up to the list's end. */
    public V removeEntryAt(int index) {
        ensureMutable();
        V removed = entries.remove(index).getValue();
        if (!overflow.isEmpty()) {
            Iterator<Map.Entry<K, V>> iterator = overflow.entrySet().iterator();
            entries.add(new SimpleEntry<>(iterator.next()));
            iterator.remove();
        }
        return removed;
    }
}
