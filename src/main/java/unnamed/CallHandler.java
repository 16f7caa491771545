/*
 * Handles the decoded method calls of one method channel and answers each through its Result2.
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(MethodCall call, Result2 result);
}
