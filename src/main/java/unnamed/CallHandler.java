/*
 * Handles the decoded method calls of one method channel and answers each through its MethodResult.
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
