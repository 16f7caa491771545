/*
 * Forwards a method with string arguments and a callback to its delegate (UpdateOperationTask's
 * kinds other than 0 and 1).
 */
package unnamed;

public final class Dispatcher {
    /** The receiver of forwarded calls. */
    public interface Sender {
        void send(String method, String arguments, Object callback);
    }

    public final Sender delegate;

    public Dispatcher(Sender delegate) {
        this.delegate = delegate;
    }
}
