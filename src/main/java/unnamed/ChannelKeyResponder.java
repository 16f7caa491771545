/*
 * The key responder that sends each key event over the binary messenger on "flutter/keydata" as
 * five little-endian longs (time in microseconds, type 0 down / 1 up / 2 repeat, scan code, key
 * code, Unicode character). The reply's first byte, when present, is the handled flag. `pressed`
 * maps the scan codes held down to their key codes.
 */
package unnamed;

import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public final class ChannelKeyResponder implements KeyResponder {
    public final Messenger messenger;
    public final Map<Long, Long> pressed = new HashMap<>();

    public ChannelKeyResponder(Messenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void handleEvent(KeyEvent event, KeyEventResponseHandler callback) {
        long type;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            type = 1;
            pressed.remove((long) event.getScanCode());
        } else {
            type = event.getRepeatCount() > 0 ? 2 : 0;
            pressed.put((long) event.getScanCode(), (long) event.getKeyCode());
        }
        ByteBuffer data = ByteBuffer.allocateDirect(40).order(ByteOrder.LITTLE_ENDIAN);
        data.putLong(event.getEventTime() * 1000).putLong(type).putLong(event.getScanCode())
                .putLong(event.getKeyCode()).putLong(event.getUnicodeChar());
        messenger.send("flutter/keydata", data, reply ->
                callback.onResponse(reply != null && reply.remaining() > 0 && reply.get(reply.position()) != 0));
    }
}
