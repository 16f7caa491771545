/*
 * Delivers an update operation's success on the main thread: releases the busy flag of its group
 * (kind 0 recovery, 1 submission, 2 reconciliation, 3 APK inspection), then replies the payload
 * unless the activity is already destroyed.
 */
package unnamed;

import android.app.Activity;

import com.example.is_it_distylium.MainActivity;

import java.io.Serializable;

public final class SuccessTask implements Runnable {
    public final Activity activity;
    public final MethodResult result;
    public final Serializable payload;
    public final int kind;

    public SuccessTask(Activity activity, MethodResult result, Serializable payload, int kind) {
        this.activity = activity;
        this.result = result;
        this.payload = payload;
        this.kind = kind;
    }

    /** Clears the busy flag of group kind (numbered as in the class comment). */
    static void release(Activity activity, int kind) {
        switch (kind) {
            case 0:
                UpdateRecovery.running.set(false);
                break;
            case 1:
                UpdateSubmission.running.set(false);
                break;
            case 2:
                UpdateReconciliation.running.set(false);
                break;
            default:
                ((MainActivity) activity).inspectionRunning.set(false);
        }
    }

    @Override
    public void run() {
        release(activity, kind);
        if (!activity.isDestroyed()) {
            result.success(payload);
        }
    }
}
