/*
 * Receives one value, such as the Response of a finished request.
 */
package unnamed;

public interface ResponseConsumer {
    void accept(Object value);
}
