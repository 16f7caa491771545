/*
 * Told the cause when a channel completes.
 */
package unnamed;

public interface CloseHandler {
    void handle(Throwable cause);
}
