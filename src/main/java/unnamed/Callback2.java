/*
 * Receives one value, such as the Response of a finished request.
 */
package unnamed;

public interface Callback2 {
    void accept(Object value);
}
