/*
 * Completion callback chosen by kind: kind 0 delivers a Response to the MethodCall held as
 * payload, while other kinds use payload as a String key into PendingRequests.PENDING and pass the
 * Response to every handler waiting under that key.
 */
package unnamed;

import java.util.ArrayList;

public final class ListenerRelay implements ResponseConsumer {
    public final int kind;
    public final Object payload;

    public ListenerRelay(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0: {
                Response response = (Response) value;
                // A null value becomes a Response built with -3, so deliverResult never receives
                // null.
                if (response == null) {
                    response = new Response(-3);
                }
                ((MethodCall) this.payload).deliverResult(response);
                return;
            }
            default: {
                Response requestInfo = (Response) value;
                ArrayList handlers;
                synchronized (PendingRequests.LOCK) {
                    RequestMap requestMap = PendingRequests.PENDING;
                    handlers = (ArrayList) requestMap.get((String) this.payload);
                    if (handlers == null) {
                        return;
                    }
                    // Because the list is taken off the map under the lock, a second completion
                    // for the same key finds nothing, so each waiting handler runs only once.
                    requestMap.remove((String) this.payload);
                }
                // Waiting handlers are notified outside the lock.
                int i = 0;
                while (i < handlers.size()) {
                    ((ResponseConsumer) handlers.get(i)).accept(requestInfo);
                    i++;
                }
                return;
            }
        }
    }
}
