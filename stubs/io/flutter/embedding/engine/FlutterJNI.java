/*
 * Stand-in for the Flutter engine's FlutterJNI (io.flutter.embedding.engine.FlutterJNI). No Dart
 * code runs here: a run plays the Dart side itself. handlePlatformMessage sends a message to the
 * platform as the engine would and handlePlatformMessageResponse answers a platform message; the
 * platform's replies are kept in `replies` (by reply id, null for an empty reply) and the messages
 * it sends in `messages`. init keeps the shell arguments and semantics calls are kept as they
 * arrive.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MessageBus;
import unnamed.SemanticsActionType;

public class FlutterJNI {
    /** A message the platform sent to the Dart side; replyId 0 when it wants no reply. */
    public static final class Message {
        public final String channel;
        public final byte[] data;
        public final int replyId;

        Message(String channel, byte[] data, int replyId) {
            this.channel = channel;
            this.data = data;
            this.replyId = replyId;
        }
    }

    public final Map<Integer, byte[]> replies = Collections.synchronizedMap(new HashMap<>());
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** Semantics actions as {virtualViewId, action, args}. */
    public final List<Object[]> semanticsActions = Collections.synchronizedList(new ArrayList<>());
    /** The shell arguments init started the engine with. */
    public String[] shellArgs;
    public boolean semanticsEnabled;
    public boolean softwareRenderingEnabled;
    private MessageBus platformMessageHandler;

    public void init(Context context, String[] args, String bundlePath, String appStoragePath,
            String engineCachesPath, long initTimeMillis) {
        shellArgs = args;
    }

    public void setPlatformMessageHandler(MessageBus handler) {
        platformMessageHandler = handler;
    }

    /** The Dart side sends a message on a channel; the platform's reply lands in replies[replyId]. */
    public void handlePlatformMessage(String channel, ByteBuffer message, int replyId) {
        platformMessageHandler.handleMessageFromDart(channel, message, replyId);
    }

    /** The Dart side answers the platform message sent with this reply id. */
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        platformMessageHandler.handlePlatformMessageResponse(replyId, reply);
    }

    public void dispatchPlatformMessage(String channel, ByteBuffer message, int position, int replyId) {
        messages.add(new Message(channel, copy(message, position), replyId));
    }

    public void invokePlatformMessageResponseCallback(int replyId, ByteBuffer message, int position) {
        replies.put(replyId, copy(message, position));
    }

    public void invokePlatformMessageEmptyResponseCallback(int replyId) {
        replies.put(replyId, null);
    }

    public void setSemanticsEnabled(boolean enabled) {
        semanticsEnabled = enabled;
    }

    public boolean getIsSoftwareRenderingEnabled() {
        return softwareRenderingEnabled;
    }

    public void dispatchSemanticsAction(int virtualViewId, SemanticsActionType action) {
        dispatchSemanticsAction(virtualViewId, action, null);
    }

    public void dispatchSemanticsAction(int virtualViewId, SemanticsActionType action, Object args) {
        semanticsActions.add(new Object[]{virtualViewId, action, args});
    }

    private static byte[] copy(ByteBuffer message, int position) {
        byte[] bytes = new byte[position];
        ByteBuffer view = message.duplicate();
        view.position(0);
        view.get(bytes);
        return bytes;
    }
}
