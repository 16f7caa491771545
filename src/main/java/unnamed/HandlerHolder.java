/*
 * A small channel-side object with several roles, chosen by `kind`; `target` is what it serves:
 * - 0: the handler of a method channel; decodes each call with PigeonCodec and hands it to the
 *   CallHandler in target with a kind 2 holder as its MethodResult;
 * - 1: the handler of the "flutter/accessibility" channel; target is the kind 3 bridge, which has
 *   no message handler attached, so each message gets an empty reply;
 * - 2: the MethodResult of one call; target is the ReplyCallback its envelope goes to (notImplemented
 *   is an empty reply);
 * - 4: holds the PickerDelegate (target) for the kind 4 bridge, the file-picker event channel's
 *   stream handler;
 * - 14: the "flutter/keyboard" method channel; target is the kind 14 bridge, and
 *   "getKeyboardState" answers the keys its channel responder holds down.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class HandlerHolder implements MessageHandler, MethodResult {
    public final int kind;
    public Object target;

    public HandlerHolder(int kind, PlatformBridge owner) {
        this.kind = kind;
        this.target = owner;
    }

    public HandlerHolder(CallHandler handler) {
        this.kind = 0;
        this.target = handler;
    }

    public HandlerHolder(ReplyCallback reply) {
        this.kind = 2;
        this.target = reply;
    }

    /** Kind 14, registered on the messenger's "flutter/keyboard" channel; the bridge is set as target afterwards. */
    public HandlerHolder(Messenger messenger) {
        this.kind = 14;
        messenger.setMessageHandler("flutter/keyboard", this);
    }

    @Override
    public void onMessage(ByteBuffer message, ReplyCallback reply) {
        if (kind == 0) {
            ((CallHandler) target).onMethodCall(PigeonCodec.INSTANCE.decodeMethodCall(message), new HandlerHolder(reply));
        } else if (kind == 14 && "getKeyboardState".equals(PigeonCodec.INSTANCE.decodeMethodCall(message).method)) {
            KeyResponder[] responders = (KeyResponder[]) ((PlatformBridge) target).primary;
            reply.reply(PigeonCodec.INSTANCE.encodeSuccessEnvelope(((ChannelKeyResponder) responders[0]).pressed));
        } else {
            reply.reply(null);
        }
    }

    @Override
    public void success(Object result) {
        ((ReplyCallback) target).reply(PigeonCodec.INSTANCE.encodeSuccessEnvelope(result));
    }

    @Override
    public void error(String code, String message, Object details) {
        ((ReplyCallback) target).reply(PigeonCodec.INSTANCE.encodeErrorEnvelopeWithStacktrace(code, message, details));
    }

    @Override
    public void notImplemented() {
        ((ReplyCallback) target).reply(null);
    }
}
