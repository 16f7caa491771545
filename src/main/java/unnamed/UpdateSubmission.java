/*
 * The submission group (prepare, abandon and submit an update): its busy flag and the main-thread
 * handler its replies are posted to. The prepared session itself is IoUtils.activeSession.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateSubmission {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateSubmission() {
    }
}
