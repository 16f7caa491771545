/*
 * Holds a channel buffer size read once from a system property, defaulting to 64, with 1 and
 * 2147483646 passed as bounds.
 */
package unnamed;

public final class ChannelConfig {
    public static final ChannelConfig INSTANCE = new ChannelConfig();
    public static final int DEFAULT_BUFFER_SIZE;

    static {
        DEFAULT_BUFFER_SIZE = (int) RuntimeUtils.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64, 1,
                2147483646);
    }
}
