/*
 * The method codec of a method channel: encodes calls and their success or error envelopes and
 * decodes them back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface EnvelopeCodec {
    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message);

    ByteBuffer encodeErrorEnvelopeWithStacktrace(String code, String message, Object details);

    ByteBuffer encodeMethodCall(MethodCall call);

    MethodCall decodeMethodCall(ByteBuffer message);

    Object decodeEnvelope(ByteBuffer envelope);
}
