/*
 * Receives the installer's status for a committed update (the PendingIntent of
 * Utils.createStatusIntent) and records it in the journal: pending user action becomes
 * PENDING_USER_ACTION and its confirmation intent is kept for Closeables, success becomes
 * SUCCESS_REPORTED, any failure FAILURE_REPORTED. An intent without a status is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public final class InstallStatusReceiver extends BroadcastReceiver {
    public static final String EXTRA_TOKEN = "unnamed.extra.INSTALLATION_TOKEN";

    /** The last pending-user-action status received (its EXTRA_INTENT is the confirmation). */
    public static volatile Intent pendingAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            return;
        }
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        InstallStage stage = status == PackageInstaller.STATUS_PENDING_USER_ACTION ? InstallStage.PENDING_USER_ACTION
                : status == PackageInstaller.STATUS_SUCCESS ? InstallStage.SUCCESS_REPORTED : InstallStage.FAILURE_REPORTED;
        try {
            new InstallationJournal(context).updateState(intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, PackageInstaller.SessionInfo.INVALID_ID),
                    intent.getStringExtra(EXTRA_TOKEN), stage);
            pendingAction = stage == InstallStage.PENDING_USER_ACTION ? intent : null;
        } catch (Exception e) {
            Log.e("PMPUpdate", "PMP_INSTALL_STATUS_UNRECORDED status=" + status + " type=" + e.getClass().getSimpleName());
        }
    }
}
