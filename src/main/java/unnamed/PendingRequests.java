/*
 * The requests still in flight, shared by everyone who waits on one: PENDING is read and changed
 * only while holding LOCK.
 */
package unnamed;

public final class PendingRequests {
    public static final Object LOCK = new Object();
    public static final RequestMap PENDING = new RequestMap();

    private PendingRequests() {
    }
}
