/*
 * Takes the binary reply to one message; null is an empty reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
