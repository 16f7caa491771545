/*
 * Runs reconcileUpdateInstallation on its own thread: derives the transaction state through a
 * kind 1 PlatformBridge and replies its payload on the main thread, clearing
 * UpdateReconciliation.running either way.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.example.is_it_distylium.MainActivity;

public final class ReconciliationTask implements Runnable {
    public final Context context;
    public final MainActivity activity;
    public final MethodResult result;

    public ReconciliationTask(Context context, MainActivity activity, MethodResult result) {
        this.context = context;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        Runnable reply;
        try {
            reply = new SuccessTask(activity, result, new PlatformBridge(context, 1).getSessionStatus().toPayload(), 2);
        } catch (Exception e) {
            Log.e("PMPUpdate", "PMP_NATIVE_RECONCILIATION_FAILURE type=" + e.getClass().getSimpleName());
            reply = new FailureTask(activity, result, 3);
        }
        activity.runOnUiThread(reply);
    }
}
