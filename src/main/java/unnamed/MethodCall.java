/*
 * A decoded Flutter method call: the method name and its arguments, which are null, a map of
 * named arguments or a single value.
 */
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when there are no arguments; a non-map argument fails the cast. */
    public Object argument(String key) {
        if (arguments == null) {
            return null;
        }
        return ((Map<?, ?>) arguments).get(key);
    }

    /** The Response that a finished request delivered for this call, or null before it finishes. */
    public Response result;

    public void deliverResult(Response response) {
        this.result = response;
    }
}
