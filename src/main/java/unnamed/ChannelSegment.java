/*
 * One segment of a ChannelBuffer: ChannelConstants.SEGMENT_SIZE cells, each with a state and an
 * element slot, linked to its neighbours. A segment whose cells were all cleaned unlinks itself.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChannelSegment {
    public final long id;
    final AtomicReferenceArray<Object> states = new AtomicReferenceArray<>(ChannelConstants.SEGMENT_SIZE);
    final Object[] elements = new Object[ChannelConstants.SEGMENT_SIZE];
    volatile ChannelSegment prev;
    volatile ChannelSegment next;
    private final AtomicInteger cleanedSlots = new AtomicInteger();

    ChannelSegment(long id, ChannelSegment prev) {
        this.id = id;
        this.prev = prev;
    }

    synchronized ChannelSegment nextOrCreate() {
        if (next == null) {
            next = new ChannelSegment(id + 1, this);
        }
        return next;
    }

    /** A cell was given up for good; once all are, the segment leaves the list (the last stays). */
    public void onSlotCleaned() {
        if (cleanedSlots.incrementAndGet() != ChannelConstants.SEGMENT_SIZE) {
            return;
        }
        ChannelSegment after = next;
        if (after == null) {
            return;
        }
        ChannelSegment before = prev;
        if (before != null) {
            before.next = after;
        }
        after.prev = before;
    }

    /** Drops the link to the earlier segments, which receivers have passed. */
    public void cleanPrev() {
        prev = null;
    }
}
