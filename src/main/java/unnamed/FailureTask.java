/*
 * Delivers an update operation's failure on the main thread: releases the busy flag of its group
 * and sends the group's fixed error reply (kind 1 recovery, 2 submission, 3 reconciliation, 4 APK
 * inspection), unless the activity is already destroyed.
 */
package unnamed;

import android.app.Activity;

public final class FailureTask implements Runnable {
    public final Activity activity;
    public final MethodResult result;
    public final int kind;

    public FailureTask(Activity activity, MethodResult result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        SuccessTask.release(activity, kind - 1);
        if (activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 1:
                result.error("UPDATE_RECOVERY_UNAVAILABLE", "Recovery operation failed.", null);
                break;
            case 2:
                result.error("UPDATE_SUBMISSION_UNAVAILABLE", "Installer operation failed.", null);
                break;
            case 3:
                result.error("UPDATE_RECONCILIATION_UNAVAILABLE", "Installation reconciliation failed.", null);
                break;
            default:
                result.error("APK_INSPECTION_UNAVAILABLE", "APK inspection failed.", null);
        }
    }
}
