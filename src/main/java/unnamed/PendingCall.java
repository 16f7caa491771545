/*
 * A secure-storage method call waiting for its reply: the decoded call and the MethodResult it is
 * answered through. fail answers it with an error carrying the failure.
 */
package unnamed;

public final class PendingCall {
    public final MethodResult result;
    public final MethodCall call;

    public PendingCall(MethodResult result, MethodCall call) {
        this.result = result;
        this.call = call;
    }

    /** Replies "Exception encountered" with the failure's message and the method name as details. */
    public void fail(Throwable e) {
        result.error("Exception encountered", String.valueOf(e.getMessage()), call.method);
    }
}
