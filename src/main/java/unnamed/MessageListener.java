/*
 * Receives a decoded message (or a decoded reply) of a message channel; null when it was empty.
 */
package unnamed;

public interface MessageListener {
    void onMessage(Object message);
}
