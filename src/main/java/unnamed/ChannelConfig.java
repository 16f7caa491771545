/*
 * Holds a channel buffer size read once from a system property, defaulting to 64, with 1 and
 * 2147483646 passed as bounds.
 */
package unnamed;

public final class ChannelConfig {
    public static final ChannelConfig INSTANCE = new ChannelConfig();
    public static final int DEFAULT_BUFFER_SIZE;

    static {
        long defaultBuffer = 64;
        int maxOrMin;
        maxOrMin = (int) RuntimeUtils.systemProp("kotlinx.coroutines.channels.defaultBuffer", defaultBuffer, 1,
                2147483646);
        DEFAULT_BUFFER_SIZE = maxOrMin;
    }
}
