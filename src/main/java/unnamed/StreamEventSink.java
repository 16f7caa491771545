/*
 * The sink of one open event stream of a kind 4 event-channel bridge. success sends an event to
 * the Dart side as a success envelope on the channel, while this sink is the stream's active one.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class StreamEventSink {
    public final PlatformBridge handler;

    public StreamEventSink(PlatformBridge handler) {
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    public void success(Object event) {
        if (((AtomicReference<StreamEventSink>) handler.secondary).get() != this) {
            return;
        }
        PlatformBridge channel = (PlatformBridge) handler.context;
        ByteBuffer envelope = ((EnvelopeCodec) channel.context).encodeSuccessEnvelope(event);
        ((Messenger) channel.primary).send((String) channel.secondary, envelope, null);
    }
}
