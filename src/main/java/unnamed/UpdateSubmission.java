/*
 * The submission group (prepare, abandon and submit an update): its busy flag, the main-thread
 * handler its replies are posted to, and the prepared session between prepare and submit/abandon
 * (dropped by PlatformBridge.getSessionStatus under IoUtils.activeSessionLock).
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateSubmission {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile SessionHolder pendingSession;

    private UpdateSubmission() {
    }
}
