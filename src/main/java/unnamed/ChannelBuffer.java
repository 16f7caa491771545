/*
 * The element store of a channel: an unbounded chain of ChannelSegments addressed by position.
 * Senders claim the next send position in the low 60 bits of sendersAndCloseStatus (the top bits
 * hold the close status) and buffer their element in its cell; receivers claim positions from
 * receivers and take the element out of the cell. A receiver that reaches a cell before its sender
 * spoils it, and the sender moves on to a new position.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChannelBuffer {
    public static final AtomicLongFieldUpdater<ChannelBuffer> RECEIVERS =
            AtomicLongFieldUpdater.newUpdater(ChannelBuffer.class, "receivers");
    public static final AtomicLongFieldUpdater<ChannelBuffer> SENDERS_AND_CLOSE_STATUS =
            AtomicLongFieldUpdater.newUpdater(ChannelBuffer.class, "sendersAndCloseStatus");
    public static final AtomicReferenceFieldUpdater<ChannelBuffer, ChannelSegment> RECEIVE_SEGMENT =
            AtomicReferenceFieldUpdater.newUpdater(ChannelBuffer.class, ChannelSegment.class, "receiveSegment");
    private static final AtomicLongFieldUpdater<ChannelBuffer> RECEIVE_STEPS =
            AtomicLongFieldUpdater.newUpdater(ChannelBuffer.class, "receiveSteps");

    private static final long COUNTER_MASK = (1L << 60) - 1;
    private static final long ACTIVE = 0;
    private static final long CLOSED = 1;
    private static final long CANCELLED = 2;

    // Cell states besides null (empty) and a receiver's waiter.
    private static final MarkerSymbol BUFFERED = new MarkerSymbol();
    private static final MarkerSymbol TAKEN = new MarkerSymbol();
    private static final MarkerSymbol SPOILED = new MarkerSymbol();

    private volatile long receivers;
    private volatile long sendersAndCloseStatus;
    private volatile long receiveSteps;
    private volatile ChannelSegment receiveSegment;
    private volatile ChannelSegment sendSegment;
    private volatile Throwable closeCause;

    public ChannelBuffer() {
        ChannelSegment first = new ChannelSegment(0, null);
        receiveSegment = first;
        sendSegment = first;
    }

    /** Buffers the element; false once the buffer is closed. */
    public boolean trySend(Object element) {
        while (true) {
            // Read before the claim, so it lies at or before the claimed position's segment.
            ChannelSegment start = sendSegment;
            long state = sendersAndCloseStatus;
            if (state >>> 60 != ACTIVE) {
                return false;
            }
            if (!SENDERS_AND_CLOSE_STATUS.compareAndSet(this, state, state + 1)) {
                continue;
            }
            long position = state & COUNTER_MASK;
            ChannelSegment segment = segmentAt(position / ChannelConstants.SEGMENT_SIZE, start);
            sendSegment = segment;
            int index = (int) (position % ChannelConstants.SEGMENT_SIZE);
            segment.elements[index] = element;
            if (segment.states.compareAndSet(index, null, BUFFERED)) {
                return true;
            }
            segment.elements[index] = null;
        }
    }

    /** Closes for sending (cancel: also for receiving); the first call's cause is kept. */
    public synchronized void closeOrCancel(Throwable cause, boolean cancel) {
        long status = cancel ? CANCELLED : CLOSED;
        if (sendersAndCloseStatus >>> 60 == ACTIVE) {
            closeCause = cause;
        }
        long state;
        do {
            state = sendersAndCloseStatus;
            if (state >>> 60 >= status) {
                return;
            }
        } while (!SENDERS_AND_CLOSE_STATUS.compareAndSet(this, state, (state & COUNTER_MASK) | (status << 60)));
    }

    /** Closed for receiving: cancelled, or closed with every sent position received. */
    public boolean isClosed(long sendersAndStatus, boolean forReceive) {
        long status = sendersAndStatus >>> 60;
        if (status == CANCELLED) {
            return true;
        }
        if (status == CLOSED) {
            return !forReceive || receivers >= (sendersAndStatus & COUNTER_MASK);
        }
        return false;
    }

    public Throwable getCloseCause() {
        return closeCause;
    }

    public long getSendersCount() {
        return sendersAndCloseStatus & COUNTER_MASK;
    }

    /** The segment with this id, reached from start; the receive segment moves up to it. */
    public ChannelSegment findSegment(long id, ChannelSegment start) {
        ChannelSegment segment = segmentAt(id, start);
        ChannelSegment current;
        while ((current = receiveSegment).id < segment.id && !RECEIVE_SEGMENT.compareAndSet(this, current, segment)) {
        }
        return segment;
    }

    private static ChannelSegment segmentAt(long id, ChannelSegment start) {
        ChannelSegment segment = start;
        while (segment.id < id) {
            segment = segment.nextOrCreate();
        }
        return segment;
    }

    /**
     * One receive step on the cell of a claimed position: the element if one is buffered there;
     * FAILED if the cell is spoiled or given up, or its sender is still writing (the cell is then
     * spoiled); for an empty cell past the senders, SUSPEND after storing the waiter, or
     * SUSPEND_NO_WAITER without one.
     */
    public Object updateCellReceive(ChannelSegment segment, int index, long position, Object waiter) {
        while (true) {
            Object state = segment.states.get(index);
            if (state == null) {
                if (position < getSendersCount()) {
                    if (segment.states.compareAndSet(index, null, SPOILED)) {
                        RECEIVE_STEPS.incrementAndGet(this);
                        return ChannelConstants.FAILED;
                    }
                } else if (waiter == null) {
                    return ChannelConstants.SUSPEND_NO_WAITER;
                } else if (segment.states.compareAndSet(index, null, waiter)) {
                    RECEIVE_STEPS.incrementAndGet(this);
                    return ChannelConstants.SUSPEND;
                }
            } else if (state == BUFFERED) {
                if (segment.states.compareAndSet(index, BUFFERED, TAKEN)) {
                    Object element = segment.elements[index];
                    segment.elements[index] = null;
                    RECEIVE_STEPS.incrementAndGet(this);
                    return element;
                }
            } else {
                RECEIVE_STEPS.incrementAndGet(this);
                return ChannelConstants.FAILED;
            }
        }
    }

    /** Waits until the receive steps of all positions before this one have finished. */
    public void awaitBufferExpansion(long position) {
        while (receiveSteps < position) {
            Thread.yield();
        }
    }
}
