/*
 * Handles the binary messages arriving on one channel of a Messenger; every message is answered
 * exactly once through its ReplyCallback, null meaning an empty reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
