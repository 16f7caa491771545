package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: the small runtime pieces. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeHelpersTest {
    @Test
    public void indexedRunnableKindZeroIsPrimaryOthersSecondary() {
        List<String> calls = new ArrayList<>();
        DispatchTarget target = new DispatchTarget() {
            @Override
            public void onPrimary(boolean flag) {
                calls.add("primary " + flag);
            }

            @Override
            public void onSecondary() {
                calls.add("secondary");
            }
        };
        new IndexedRunnable(target, 0).run();
        new IndexedRunnable(target, 1).run();
        new IndexedRunnable(target, -7).run();
        assertEquals(List.of("primary false", "secondary", "secondary"), calls);
    }

    @Test
    public void growableRefArrayGrowsAsItsCommentGives() {
        GrowableRefArray array = new GrowableRefArray(4);
        SlotValue first = new SlotValue() { };
        SlotValue second = new SlotValue() { };
        array.put(3, first);
        assertEquals(4, array.size());
        array.put(5, second);
        assertEquals(8, array.size());
        assertSame(first, array.get(3));
        assertSame(second, array.get(5));
        assertNull(array.get(4));
        assertNull(array.get(8));
        GrowableRefArray other = new GrowableRefArray(4);
        other.put(10, first);
        assertEquals(11, other.size());
        assertSame(first, other.get(10));
    }

    @Test
    public void channelConfigReadsItsPropertyWithinBounds() {
        assertEquals(64, ChannelConfig.DEFAULT_BUFFER_SIZE);
        String name = "unnamed.test.bufferSize";
        try {
            System.setProperty(name, "128");
            assertEquals(128, RuntimeUtils.systemProp(name, 64, 1, 2147483646));
            System.setProperty(name, "0");
            assertThrows(IllegalStateException.class, () -> RuntimeUtils.systemProp(name, 64, 1, 2147483646));
            System.setProperty(name, "many");
            assertThrows(IllegalStateException.class, () -> RuntimeUtils.systemProp(name, 64, 1, 2147483646));
        } finally {
            System.clearProperty(name);
        }
    }

    @Test
    public void sharedHandlesAndStatesLoad() throws Exception {
        NonDisposableHandle.INSTANCE.dispose();
        assertFalse(NonDisposableHandle.INSTANCE.childCancelled(new RuntimeException()));
        assertNull(NonDisposableHandle.INSTANCE.getParent());
        assertEquals(-1, EmptyState.NO_INDEX.index);
        Class.forName("unnamed.CoroutineDebugNames");
        assertEquals(0, CoroutineDebugNames.VALUE);
    }
}
