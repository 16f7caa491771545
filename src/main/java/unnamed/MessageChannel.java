/*
 * Declares how errors, fallback responses and raw byte buffers, with an optional write callback,
 * are sent over a channel.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageChannel {
    void sendError(String errorType, Request request);

    void sendErrorWithResult(String errorType, Request request, Response response);

    Response withFallback(Response fallback);

    void writeBuffer(String bufferId, ByteBuffer data);

    void writeBufferWithCallback(String callbackId, ByteBuffer data, WriteCallback callback);
}
