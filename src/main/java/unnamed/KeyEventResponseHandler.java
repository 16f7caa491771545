/*
 * The "handled?" answer of one responder for one key event, passed on to the event's
 * ResponseTracker.
 */
package unnamed;

public final class KeyEventResponseHandler {
    public final ResponseTracker tracker;

    public KeyEventResponseHandler(ResponseTracker tracker) {
        this.tracker = tracker;
    }

    public void onResponse(boolean handled) {
        tracker.onResponse(handled);
    }
}
