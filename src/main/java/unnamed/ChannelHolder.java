/*
 * A channel as its completion handler sees it: the buffer holding its elements.
 */
package unnamed;

public final class ChannelHolder {
    public final ChannelBuffer buffer;

    public ChannelHolder(ChannelBuffer buffer) {
        this.buffer = buffer;
    }
}
