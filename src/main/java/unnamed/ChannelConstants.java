/*
 * Constants of the segmented channel buffer: the cells per segment and the markers that
 * ChannelBuffer.updateCellReceive returns or stores.
 */
package unnamed;

public final class ChannelConstants {
    private ChannelConstants() {
    }

    /** Cells per ChannelSegment; position p lies in segment p / SEGMENT_SIZE, cell p % SEGMENT_SIZE. */
    public static final int SEGMENT_SIZE = 32;

    /** Stored in an empty cell by a receiver that cannot wait; a sender reaching it moves on. */
    public static final MarkerSymbol INTERRUPTED_RECEIVER = new MarkerSymbol();

    /** The cell was empty and now holds the receiver's waiter. */
    public static final MarkerSymbol SUSPEND = new MarkerSymbol();

    /** The cell is empty with no sender for it, and no waiter was given. */
    public static final MarkerSymbol SUSPEND_NO_WAITER = new MarkerSymbol();

    /** The cell holds no element for this receiver; it goes on to the next position. */
    public static final MarkerSymbol FAILED = new MarkerSymbol();
}
