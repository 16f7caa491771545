/*
 * Collects the responders' answers for one key event of a kind 14 bridge. When the last responder
 * has answered and none handled the event, the bridge redispatches it.
 */
package unnamed;

import android.view.KeyEvent;

public final class ResponseTracker {
    public final PlatformBridge bridge;
    public final KeyEvent event;
    public int unreplied;
    public boolean handled;

    public ResponseTracker(PlatformBridge bridge, KeyEvent event) {
        this.bridge = bridge;
        this.event = event;
        this.unreplied = ((KeyResponder[]) bridge.primary).length;
    }

    public void onResponse(boolean handled) {
        unreplied--;
        this.handled |= handled;
        if (unreplied == 0 && !this.handled) {
            bridge.redispatchKeyEvent(event);
        }
    }
}
