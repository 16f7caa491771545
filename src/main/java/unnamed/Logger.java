/*
 * The one thrower class: argumentError and stateError raise the exceptions a failed require or
 * check raises, and error logs a malformed message for callers that then yield null.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        Log.e("PMP", message);
    }
}
