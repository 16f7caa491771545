/*
 * Callback receiving an arbitrary value and the MethodCall it belongs to.
 */
package unnamed;

public interface ValueCallback {
    void onValue(Object value, MethodCall call);
}
