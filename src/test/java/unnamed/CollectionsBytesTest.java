/*
 * Tests the sorted array-backed map's entry iterator across its list and overflow stores, an
 * iterable that reads an ItemSource by index, and the ByteUtils constants and long hashing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MapEntryIterator over ArrayBackedMap, SourceIterable, ByteUtils. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsBytesTest {
    private static List<String> keys(ArrayBackedMap<String, Integer> map) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    @Test
    public void iteratorWalksListThenOverflowAndRemovesFromTheRightStore() {
        // With list capacity 3, after the five puts the keys a, b and c sit in entries and d and e
        // in overflow, whatever order they were added in.
        ArrayBackedMap<String, Integer> map = new ArrayBackedMap<>(3);
        for (String key : new String[] {"e", "b", "d", "a", "c"}) {
            // Each value is the letter's distance from a, so d maps to 3.
            map.put(key, key.charAt(0) - 'a');
        }
        assertEquals(3, map.entries.size());
        assertEquals(List.of("a", "b", "c", "d", "e"), keys(map));

        MapEntryIterator iterator = new MapEntryIterator(map);
        // Before the first next there is no current entry, so remove throws.
        assertThrows(IllegalStateException.class, iterator::remove);
        List<String> seen = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = (String) ((Map.Entry) iterator.next()).getKey();
            seen.add(key);
            // b sits in the list (d then moves up into it), e in the overflow.
            if (key.equals("b") || key.equals("e")) {
                iterator.remove();
            }
        }
        // Removing entries during the walk neither skips nor repeats any, so all five are still
        // seen.
        assertEquals(List.of("a", "b", "c", "d", "e"), seen);
        assertEquals(List.of("a", "c", "d"), keys(map));
        // d moved from overflow into the list with its value 3 kept, and overflow ends up empty.
        assertEquals(Integer.valueOf(3), map.get("d"));
        assertEquals(0, map.overflow.size());
    }

    @Test
    public void sourceIterableStartsAFreshIteratorEachTime() {
        SourceIterable iterable = new SourceIterable(new ItemSource() {
            @Override
            public int size() {
                return 2;
            }

            @Override
            public Object get(int index) {
                return "item" + index;
            }
        });
        // Each iterator call starts its own index at 0; the for-each below does not move first,
        // which goes on to item1.
        Iterator first = iterable.iterator();
        assertEquals("item0", first.next());
        List<Object> all = new ArrayList<>();
        for (Object item : iterable) {
            all.add(item);
        }
        assertEquals(List.of("item0", "item1"), all);
        assertEquals("item1", first.next());
    }

    @Test
    public void byteUtilsLoadsAndHashesLongs() {
        assertEquals("UTF-8", ByteUtils.UTF_8.name());
        assertEquals(0, ByteUtils.EMPTY_BYTES.length);
        // The long's high word 1 and low word 2 hash to 3.
        assertEquals(3, ByteUtils.hashLong(0x100000002L));
    }
}
