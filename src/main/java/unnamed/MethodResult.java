/*
 * The answer to one method call: a success value, an error with code, message and details, or
 * notImplemented when the handler does not know the method.
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
