/*
 * The engine-side Messenger over FlutterJNI. Messages the Dart side sends arrive through
 * handleMessageFromDart and go to the handler registered for their channel; its reply goes back to
 * the engine under the message's reply id. Messages sent from here get a reply id when they want
 * a reply, and handlePlatformMessageResponse hands the Dart side's answer to that callback.
 */
package unnamed;

import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageBus implements Messenger {
    public final FlutterJNI jni;
    private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, ReplyCallback> pendingReplies = new ConcurrentHashMap<>();
    private final AtomicInteger nextReplyId = new AtomicInteger(1);

    public MessageBus(FlutterJNI jni) {
        this.jni = jni;
        jni.setPlatformMessageHandler(this);
    }

    @Override
    public void send(String channel, ByteBuffer message, ReplyCallback callback) {
        int replyId = 0;
        if (callback != null) {
            replyId = nextReplyId.getAndIncrement();
            pendingReplies.put(replyId, callback);
        }
        jni.dispatchPlatformMessage(channel, message, message.position(), replyId);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        handlers.put(channel, handler);
    }

    /** A message from the Dart side; a channel without a handler, or a failing handler, gets an empty reply. */
    public void handleMessageFromDart(String channel, ByteBuffer message, int replyId) {
        MessageHandler handler = handlers.get(channel);
        ReplyCallback reply = replyMessage -> {
            if (replyMessage == null) {
                jni.invokePlatformMessageEmptyResponseCallback(replyId);
            } else {
                jni.invokePlatformMessageResponseCallback(replyId, replyMessage, replyMessage.position());
            }
        };
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            Log.e("MessageBus", "Uncaught exception in binary message listener", e);
            reply.reply(null);
        }
    }

    /** The Dart side's reply to a message sent with a callback. */
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        ReplyCallback callback = pendingReplies.remove(replyId);
        if (callback != null) {
            callback.reply(reply);
        }
    }
}
