/*
 * Runs when a channel completes with a cause. It closes the channel's buffer and then drains every
 * element still held, passing each one to onUndelivered with that cause. Each drain step reads the
 * receiver counter and the packed sender/close word from the buffer's atomic updaters. It claims
 * the next position, finds the segment and cell for it, and reads that cell. A claimed cell may be
 * empty, pending or failed, so the step retries or stops instead of reporting it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

import kotlin.Unit;

public final class ChannelConsumer implements OneArgFunction {
    public final CloseHandler handler;
    public final ChannelHolder channel;
    public final UndeliveredHandler onUndelivered;

    public ChannelConsumer(CloseHandler closeHandler, ChannelHolder channelHolder, UndeliveredHandler undeliveredHandler) {
        this.handler = closeHandler;
        this.channel = channelHolder;
        this.onUndelivered = undeliveredHandler;
    }

    @Override
    public final Object invoke(Object obj) {
        // The handler runs first and the buffer is closed before draining, so the counters read
        // below no longer grow from new sends.
        Throwable cause = (Throwable) obj;
        this.handler.handle(cause);
        ChannelBuffer buffer = this.channel.buffer;
        buffer.closeOrCancel(cause, false);
        // Drain every element still buffered and report it as undelivered.
        while (true) {
            Object received = ResultMarkers.FAILED;
            AtomicLongFieldUpdater receivers = ChannelBuffer.RECEIVERS;
            long receiverCount = receivers.get(buffer);
            AtomicLongFieldUpdater sendersAndStatus = ChannelBuffer.SENDERS_AND_CLOSE_STATUS;
            long senderState = sendersAndStatus.get(buffer);
            if (buffer.isClosed(senderState, true)) {
                Throwable closeCause = buffer.getCloseCause();
                received = new ClosedResult(closeCause);
            } else if (receiverCount < (senderState & 1152921504606846975L)) {
                MarkerSymbol waiter = ChannelConstants.INTERRUPTED_RECEIVER;
                ChannelSegment segment = ChannelBuffer.RECEIVE_SEGMENT.get(buffer);
                while (true) {
                    if (buffer.isClosed(sendersAndStatus.get(buffer), true)) {
                        Throwable closeCause = buffer.getCloseCause();
                        received = new ClosedResult(closeCause);
                        break;
                    }
                    // getAndIncrement claims the position even if this pass fails. For a segment
                    // size of 32, position 70 maps to cell 6 of segment 2.
                    long position = receivers.getAndIncrement(buffer);
                    long segmentSize = ChannelConstants.SEGMENT_SIZE;
                    long segmentId = position / segmentSize;
                    int cellIndex = (int) (position % segmentSize);
                    if (segment.id != segmentId) {
                        ChannelSegment foundSegment = buffer.findSegment(segmentId, segment);
                        if (foundSegment == null) {
                            // No segment for that id: retry, which claims the next position.
                            continue;
                        }
                        segment = foundSegment;
                    }
                    Object cellResult = buffer.updateCellReceive(segment, cellIndex, position, waiter);
                    // A pending cell leaves received at FAILED after the waiter is prepared, the
                    // buffer is awaited and the slot is cleaned.
                    if (cellResult == ChannelConstants.SUSPEND) {
                        SuspendedWaiter suspendedWaiter;
                        if ((Object) waiter instanceof SuspendedWaiter) {
                            suspendedWaiter = (SuspendedWaiter) (Object) waiter;
                        } else {
                            suspendedWaiter = null;
                        }
                        if (suspendedWaiter != null) {
                            suspendedWaiter.prepareForSuspension(segment, cellIndex);
                        }
                        buffer.awaitBufferExpansion(position);
                        segment.onSlotCleaned();
                        break;
                    }
                    // A failed cell is skipped. Earlier segments are cleaned only when the
                    // position is still below the sender count.
                    if (cellResult == ChannelConstants.FAILED) {
                        if (position < buffer.getSendersCount()) {
                            segment.cleanPrev();
                        }
                        continue;
                    }
                    // Any other cell result is the element itself.
                    if (cellResult != ChannelConstants.SUSPEND_NO_WAITER) {
                        segment.cleanPrev();
                        received = cellResult;
                        break;
                    }
                    Logger.stateError("unexpected");
                    received = null;
                    break;
                }
            }
            // A FailedResult (a ClosedResult is one) or null ends the drain. Any other value goes
            // to onUndelivered, and then the outer loop tries the next element.
            if (received instanceof FailedResult) {
                received = null;
            }
            if (received == null) {
                return Unit.INSTANCE;
            }
            this.onUndelivered.onUndeliveredElement(received, cause);
        }
    }
}
