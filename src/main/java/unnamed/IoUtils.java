/*
 * Process-wide statics: the lock under which PlatformBridge.getSessionStatus drops
 * UpdateSubmission.pendingSession, and the cached reflective trace lookup of
 * PlatformBridge.initializeComponent.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Method;

public final class IoUtils {
    public static final Object activeSessionLock = new Object();

    /** Trace.isTagEnabled(long), looked up once by reflection below API 29. */
    public static Method isTagEnabledMethod;
    public static long traceTagApp;

    private IoUtils() {
    }

    public static void logTraceFailure(String methodName, Exception e) {
        Log.v("Trace", "Unable to call " + methodName + " via reflection", e);
    }

    /** Trace sections take at most 127 characters. */
    public static String truncateSectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
