/*
 * Encodes and decodes platform-channel messages with ValueCodec, producing direct ByteBuffers
 * sized exactly to the written bytes. An envelope starts with one tag byte, 0 for a success value
 * and 1 for an error, followed by its values in sequence; a method call carries only the name and
 * the arguments. Decoding switches the buffer to native byte order and requires every byte to be
 * consumed. A malformed message is logged through Logger.error and yields null.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PigeonCodec implements EnvelopeCodec {

    public static final PigeonCodec INSTANCE;

    static {
        // Reading the field initializes the value codec before this instance.
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        INSTANCE = new PigeonCodec();
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        try {
            ExposedByteStream byteArrayOutputStream = new ExposedByteStream();
            byteArrayOutputStream.write(0);
            ValueCodec.INSTANCE.writeValue(byteArrayOutputStream, result);
            // The direct buffer is allocated at the stream's exact size, and only the first size()
            // bytes of buffer() are copied into it.
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteArrayOutputStream.size());
            buffer.put(byteArrayOutputStream.buffer(), 0, byteArrayOutputStream.size());
            return buffer;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message) {
        try {
            ExposedByteStream byteArrayOutputStream = new ExposedByteStream();
            byteArrayOutputStream.write(1);
            ValueCodec messageCodec = ValueCodec.INSTANCE;
            // After the tag, this form writes the three values that decodeEnvelope reads: the code,
            // the message and null details.
            messageCodec.writeValue(byteArrayOutputStream, code);
            messageCodec.writeValue(byteArrayOutputStream, message);
            messageCodec.writeValue(byteArrayOutputStream, null);
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteArrayOutputStream.size());
            buffer.put(byteArrayOutputStream.buffer(), 0, byteArrayOutputStream.size());
            return buffer;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public ByteBuffer encodeErrorEnvelopeWithStacktrace(String code, String message, Object details) {
        try {
            ExposedByteStream byteArrayOutputStream = new ExposedByteStream();
            byteArrayOutputStream.write(1);
            ValueCodec messageCodec = ValueCodec.INSTANCE;
            messageCodec.writeValue(byteArrayOutputStream, code);
            messageCodec.writeValue(byteArrayOutputStream, message);
            // A Throwable detail becomes its stack-trace string via Log.getStackTraceString; any
            // other detail, including null, is written unchanged.
            if (details instanceof Throwable) {
                messageCodec.writeValue(byteArrayOutputStream, Log.getStackTraceString((Throwable) details));
            } else {
                messageCodec.writeValue(byteArrayOutputStream, details);
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteArrayOutputStream.size());
            buffer.put(byteArrayOutputStream.buffer(), 0, byteArrayOutputStream.size());
            return buffer;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        ExposedByteStream byteArrayOutputStream = new ExposedByteStream();
        ValueCodec messageCodec = ValueCodec.INSTANCE;
        messageCodec.writeValue(byteArrayOutputStream, call.method);
        messageCodec.writeValue(byteArrayOutputStream, call.arguments);
        ByteBuffer buffer = ByteBuffer.allocateDirect(byteArrayOutputStream.size());
        buffer.put(byteArrayOutputStream.buffer(), 0, byteArrayOutputStream.size());
        return buffer;
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        ValueCodec messageCodec = ValueCodec.INSTANCE;
        Object method = messageCodec.readValue(byteBuffer);
        Object arguments = messageCodec.readValue(byteBuffer);
        // A call is accepted only when the name decoded as a String and no bytes remain after the
        // arguments; trailing bytes count as corruption.
        if ((method instanceof String) && !byteBuffer.hasRemaining()) {
            return new MethodCall((String) method, arguments);
        }
        Logger.error("Method call corrupted");
        return null;
    }

    @Override
    public Object decodeEnvelope(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        byte kind = byteBuffer.get();
        // Tag 0 with bytes left after the value does not return here; it falls through and tries
        // to read the remainder as an error triple.
        if (kind != 0) {
            if (kind != 1) {
                Logger.error("Envelope corrupted");
                return null;
            }
        } else {
            Object result = ValueCodec.INSTANCE.readValue(byteBuffer);
            if (!byteBuffer.hasRemaining()) {
                return result;
            }
        }
        ValueCodec messageCodec = ValueCodec.INSTANCE;
        Object code = messageCodec.readValue(byteBuffer);
        Object message = messageCodec.readValue(byteBuffer);
        Object details = messageCodec.readValue(byteBuffer);
        // A well-formed error needs a String code, a String or null message, and nothing left
        // over. It is thrown as EnvelopeException carrying the details, so the caller gets an
        // exception instead of a return value.
        if ((code instanceof String) && (message == null || (message instanceof String)) && !byteBuffer.hasRemaining()) {
            throw new EnvelopeException((String) code, (String) message, details);
        }
        Logger.error("Envelope corrupted");
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked Throwable passes
        // through unchanged. The RuntimeException return type only lets callers write throw,
        // because this line never completes normally.
        throw (T) thrown;
    }
}
