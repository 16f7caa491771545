/*
 * The binary messenger between the platform and the Dart side: sends a message on a named channel
 * (with an optional reply callback) and registers the handler of a channel's incoming messages.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface Messenger {
    void send(String channel, ByteBuffer message, ReplyCallback callback);

    void setMessageHandler(String channel, MessageHandler handler);
}
