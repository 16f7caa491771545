/*
 * The receive result of a channel closed for receiving; cause is its close cause (null when it
 * was closed without one). As a FailedResult it ends a drain.
 */
package unnamed;

public final class ClosedResult extends FailedResult {
    public final Throwable cause;

    public ClosedResult(Throwable cause) {
        this.cause = cause;
    }
}
