/*
 * Tests the small runtime classes one by one, each built directly without the activity. They cover
 * dispatch by index in IndexedRunnable, the growth rule of GrowableRefArray, and bounds checking
 * of integer system properties. They also check the constant values of shared singletons and the
 * two delivery modes of ListenerRelay: into a MethodCall, or to the handlers waiting under a key
 * in PendingRequests.
 */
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

/** The small runtime pieces. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeHelpersTest {
    /**
     * Index 0 calls onPrimary with false, and index 1 calls onSecondary. The order of the recorded
     * calls shows each run made exactly one call.
     */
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
        assertEquals(List.of("primary false", "secondary"), calls);
    }

    /**
     * The array starts with capacity 4, so index 3 fits. Index 5 does not, and doubling 4 to 8
     * covers it, so the size becomes 8 and get(8) past the end gives null. For index 10, doubling
     * gives only 8, so the size becomes 11, which is index plus one.
     */
    @Test
    public void growableRefArrayGrowsAsItsCommentGives() {
        GrowableRefArray array = new GrowableRefArray(4);
        SlotValue first = new SlotValue() { };
        SlotValue second = new SlotValue() { };
        array.put(3, first);
        array.put(5, second);
        assertEquals(8, array.size());
        assertSame(first, array.get(3));
        assertSame(second, array.get(5));
        assertNull(array.get(8));
        GrowableRefArray other = new GrowableRefArray(4);
        other.put(10, first);
        assertEquals(11, other.size());
        assertSame(first, other.get(10));
    }

    /**
     * systemProp returns the parsed value when it lies within the given bounds, such as 128 within
     * 1 to 2147483646. A value below the minimum, such as 0, throws IllegalStateException, and so
     * does text that is not a number. The finally block removes the property so later tests don't
     * see it.
     */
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
    public void sharedHandlesAndStatesLoad() {
        // The non-disposable handle refuses child cancellation and has no parent.
        assertFalse(NonDisposableHandle.INSTANCE.childCancelled(new RuntimeException()));
        assertNull(NonDisposableHandle.INSTANCE.getParent());
        // The empty state's index is -1, and the debug-names value is 0.
        assertEquals(-1, EmptyState.NO_INDEX.index);
        assertEquals(0, CoroutineDebugNames.VALUE);
    }

    @Test
    public void listenerRelayDeliversToTheCallOrToEachWaitingHandlerOnce() {
        MethodCall call = new MethodCall("load", null);
        // In mode 0 the relay writes into the MethodCall. A null response becomes a result with
        // code -3, and a real response is stored as it is.
        new ListenerRelay(0, call).accept(null);
        assertEquals(-3, call.result.code);
        Response response = new Response(0);
        new ListenerRelay(0, call).accept(response);
        assertSame(response, call.result);

        List<Object> seen = new ArrayList<>();
        // Two consumers wait under "font", and each one records what it receives.
        PendingRequests.PENDING.put("font", new ArrayList<>(List.<ResponseConsumer>of(seen::add, seen::add)));
        ListenerRelay relay = new ListenerRelay(1, "font");
        relay.accept(response);
        relay.accept(response);
        // The first accept delivers to both waiting handlers. The second adds nothing, so the
        // waiting list is used up by the first delivery.
        assertEquals(List.of(response, response), seen);
    }
}
