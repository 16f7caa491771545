/*
 * A receiver that can wait in a channel cell; it learns the segment and cell it waits in.
 */
package unnamed;

public interface SuspendedWaiter {
    void prepareForSuspension(ChannelSegment segment, int index);
}
