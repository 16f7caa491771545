/*
 * The recovery group (cancelPreparedUpdate, resolveInterruptedUpdate, archiveCompletedUpdate): its
 * busy flag and the main-thread handler its replies are posted to.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateRecovery {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateRecovery() {
    }
}
