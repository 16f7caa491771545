/*
 * The biometric prompt's negative (cancel) button: pressing it fails the waiting unlock step, so
 * the pending storage call is answered with an error. The failure is handed to `replyExecutor`
 * (the main thread), as the button runs on the prompt's own executor.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.concurrent.Executor;

public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    public final ResultCallback callback;
    public final Executor replyExecutor;

    public NegativeButtonListener(ResultCallback callback, Executor replyExecutor) {
        this.callback = callback;
        this.replyExecutor = replyExecutor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        replyExecutor.execute(() -> callback.onFailure(new Exception("Biometric authentication cancelled")));
    }
}
