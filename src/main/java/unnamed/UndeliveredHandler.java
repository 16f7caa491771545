/*
 * Receives each element a closed channel could not deliver, with the cause.
 */
package unnamed;

public interface UndeliveredHandler {
    void onUndeliveredElement(Object element, Throwable cause);
}
