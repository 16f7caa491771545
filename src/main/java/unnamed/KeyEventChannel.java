/*
 * Sends key events to the Dart side as JSON messages on "flutter/keyevent". The JSON reply
 * {"handled": ...} is read by an UpdateMethodHandler listener, which answers the event's
 * KeyEventResponseHandler. send is the JSON message channel this and the text input use.
 */
package unnamed;

import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class KeyEventChannel {
    public final Messenger messenger;

    public KeyEventChannel(Messenger messenger) {
        this.messenger = messenger;
    }

    public void sendFlutterKeyEvent(KeyEvent event, KeyEventResponseHandler responseHandler) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown");
        message.put("keymap", "android");
        message.put("keyCode", event.getKeyCode());
        message.put("scanCode", event.getScanCode());
        message.put("metaState", event.getMetaState());
        message.put("codePoint", event.getUnicodeChar());
        message.put("repeatCount", event.getRepeatCount());
        send(messenger, "flutter/keyevent", new JSONObject(message),
                new UpdateMethodHandler(new UpdateMethodHandler(responseHandler)));
    }

    /** Sends a JSON message; the reply, decoded (null when empty), goes to the listener if there is one. */
    public static void send(Messenger messenger, String channel, JSONObject message, MessageListener listener) {
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).put(bytes);
        messenger.send(channel, data, listener == null ? null : reply -> {
            if (reply == null) {
                listener.onMessage(null);
                return;
            }
            byte[] replyBytes = new byte[reply.remaining()];
            reply.get(replyBytes);
            try {
                listener.onMessage(new JSONTokener(new String(replyBytes, StandardCharsets.UTF_8)).nextValue());
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
        });
    }
}
