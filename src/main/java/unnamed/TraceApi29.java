/*
 * Trace state on API 29 and later, where Trace.isEnabled is public.
 */
package unnamed;

import android.os.Trace;

public final class TraceApi29 {
    private TraceApi29() {
    }

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
