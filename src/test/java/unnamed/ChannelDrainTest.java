/*
 * Checks that completing a ChannelConsumer closes its ChannelBuffer with the given cause. The
 * cause is passed to the handler, and each element still buffered goes to the undelivered callback
 * in send order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ChannelConsumer closes a ChannelBuffer and reports what it still held. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDrainTest {
    /**
     * Collects what the consumer reports. cause is shared so that each report can be checked by
     * identity.
     */
    private final List<Throwable> handled = new ArrayList<>();
    private final List<Object> undelivered = new ArrayList<>();
    private final CancellationException cause = new CancellationException("done");

    /**
     * Builds a consumer over the buffer and completes it with cause; the undelivered callback also
     * asserts that it gets that same cause.
     */
    private void complete(ChannelBuffer buffer) {
        new ChannelConsumer(handled::add, new ChannelHolder(buffer), (element, c) -> {
            assertSame(cause, c);
            undelivered.add(element);
        }).invoke(cause);
    }

    @Test
    public void completionDrainsEveryBufferedElementOnce() {
        ChannelBuffer buffer = new ChannelBuffer();
        List<Object> sent = new ArrayList<>();
        // 40 elements fill one segment of 32 cells and part of the next.
        for (int i = 0; i < 40; i++) {
            assertTrue(buffer.trySend(i));
            sent.add(i);
        }
        // Completion reports the cause once and hands back all 40 elements across both segments;
        // after that the buffer refuses new sends.
        complete(buffer);
        assertEquals(List.of(cause), handled);
        assertEquals(sent, undelivered);
        assertFalse(buffer.trySend(40));
        assertSame(cause, buffer.getCloseCause());

        // Drained and closed: a second completion finds nothing more.
        complete(buffer);
        assertEquals(40, undelivered.size());
    }

    @Test
    public void emptyBufferReportsNothing() {
        ChannelBuffer buffer = new ChannelBuffer();
        complete(buffer);
        assertEquals(List.of(cause), handled);
        assertTrue(undelivered.isEmpty());
        // Even with nothing buffered, completion leaves the buffer closed.
        assertTrue(buffer.isClosed(ChannelBuffer.SENDERS_AND_CLOSE_STATUS.get(buffer), true));
    }
}
