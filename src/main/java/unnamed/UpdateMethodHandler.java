/*
 * Serves as both a message listener and a method-call handler. onMessage reads a handled flag from
 * a JSON reply and passes it to a response handler. onMethodCall dispatches by method name to
 * update, permission and APK-inspection operations on the MainActivity held in target. Long
 * operations run on a new thread or on the activity's inspection executor. Each group of
 * operations has an AtomicBoolean, claimed with compareAndSet before work starts, so a second
 * request is refused while one is active, and every failure is answered through result.error with
 * a fixed code.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.example.is_it_distylium.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateMethodHandler implements MessageListener, CallHandler {
    /**
     * Holds a MainActivity when this object handles method calls, and another UpdateMethodHandler
     * whose own field is the KeyEventResponseHandler when it handles messages.
     */
    public final Object target;

    public UpdateMethodHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onMessage(Object message) {
        UpdateMethodHandler handler = (UpdateMethodHandler) this.target;
        // handled stays false when the message is null or has no readable boolean, so the response
        // handler is always called and gets false in those cases.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseHandler) handler.target).onResponse(handled);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodResult result) {
        MainActivity mainActivity = (MainActivity) this.target;
        String method = methodCall.method;
        if (method.equals("hasPendingUpdateConfirmation")) {
            try {
                Context context = mainActivity.getApplicationContext();
                result.success(Closeables.hasPendingUpdateConfirmation(context));
            } catch (Exception e) {
                result.error("UPDATE_CONFIRMATION_UNAVAILABLE", "Installation confirmation unavailable.", null);
            }
        } else if (method.equals("openPendingUpdateConfirmation")) {
            try {
                // Only Boolean.TRUE counts as approval; a missing argument or any other value is
                // refused.
                if (!Utils.areEqual(methodCall.argument("userApproved"), Boolean.TRUE)) {
                    result.error("UPDATE_CONFIRMATION_NOT_APPROVED", "Explicit user approval required.", null);
                } else {
                    result.success(Closeables.openPendingUpdateConfirmation(mainActivity));
                }
            } catch (Exception e) {
                result.error("UPDATE_CONFIRMATION_UNAVAILABLE", "Unable to open installation confirmation.", null);
            }
        } else if (Utils.listOf(new String[]{"cancelPreparedUpdate", "resolveInterruptedUpdate",
                "archiveCompletedUpdate"}).contains(method)) {
            AtomicBoolean recoveryRunning = UpdateRecovery.running;
            boolean approved = Utils.areEqual(methodCall.argument("userApproved"), Boolean.TRUE);
            // Approval, a live activity and a passing signed-app check are all required before the
            // busy flag is touched, so a refused request never claims it.
            if (approved && !mainActivity.isDestroyed() && !mainActivity.isFinishing()
                    && Utils.isAuthorizedApp(mainActivity)) {
                // compareAndSet claims the shared flag atomically; if the flag is already true,
                // this request is refused and no thread is started.
                if (!recoveryRunning.compareAndSet(false, true)) {
                    result.error("UPDATE_RECOVERY_BUSY", "Another recovery operation is active.", null);
                    return;
                }
                Context applicationContext = mainActivity.getApplicationContext();
                try {
                    // The result is handed to the UpdateOperationTask, so this method replies by itself
                    // only when the thread fails to start.
                    new Thread(new UpdateOperationTask(applicationContext, method, mainActivity, result, 0), "PMP-Update-Recovery").start();
                } catch (Exception e) {
                    // Clearing the flag when the thread cannot start stops the group from staying
                    // marked busy while nothing is running.
                    recoveryRunning.set(false);
                    result.error("UPDATE_RECOVERY_UNAVAILABLE", "Unable to start recovery.", null);
                }
                return;
            }
            result.error("UPDATE_RECOVERY_UNAVAILABLE", "Approved development recovery required.", null);
        } else if (Utils.listOf(new String[]{"prepareApplicationUpdate", "abandonPreparedApplicationUpdate",
                "submitPreparedApplicationUpdate"}).contains(method)) {
            AtomicBoolean submissionRunning = UpdateSubmission.running;
            // Each failed precondition throws so that the single catch sends one error; an
            // exception raised by the checks themselves gets the same reply.
            try {
                if (!Utils.isAuthorizedApp(mainActivity)) {
                    throw new IllegalStateException("Authorized signed PMP application required.");
                }
                if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                    throw new IllegalStateException("Check failed.");
                }
                if (!Utils.areEqual(methodCall.argument("userApproved"), Boolean.TRUE)) {
                    throw new IllegalStateException("Check failed.");
                }
            } catch (Exception e) {
                result.error("UPDATE_SUBMISSION_UNAVAILABLE", "Approved development operation required.", null);
                return;
            }
            // Only the submit method also needs libraryClosed set to Boolean.TRUE; prepare and
            // abandon skip this check.
            if (method.equals("submitPreparedApplicationUpdate")
                    && !Utils.areEqual(methodCall.argument("libraryClosed"), Boolean.TRUE)) {
                result.error("UPDATE_LIFECYCLE_REQUIRED", "Library closure is required.", null);
                return;
            }
            // The busy flag is claimed only after every check has passed.
            if (!submissionRunning.compareAndSet(false, true)) {
                result.error("UPDATE_SUBMISSION_BUSY", "Another installer operation is active.", null);
                return;
            }
            Context applicationContext = mainActivity.getApplicationContext();
            try {
                new Thread(new UpdateOperationTask(methodCall, applicationContext, mainActivity, result), "PMP-Update-Submission").start();
            } catch (Exception e) {
                submissionRunning.set(false);
                result.error("UPDATE_SUBMISSION_UNAVAILABLE", "Unable to start installation preparation.", null);
            }
        } else if (method.equals("reconcileUpdateInstallation")) {
            AtomicBoolean reconciliationRunning = UpdateReconciliation.running;
            // Reconciliation needs no approval argument, only an activity that is neither
            // finishing nor destroyed.
            if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                if (!reconciliationRunning.compareAndSet(false, true)) {
                    result.error("UPDATE_RECONCILIATION_BUSY", "Installation reconciliation is active.", null);
                    return;
                }
                Context applicationContext = mainActivity.getApplicationContext();
                try {
                    new Thread(new ReconciliationTask(applicationContext, mainActivity, result), "PMP-Update-Reconciliation").start();
                } catch (Exception e) {
                    reconciliationRunning.set(false);
                    result.error("UPDATE_RECONCILIATION_UNAVAILABLE", "Unable to start reconciliation.", null);
                }
                return;
            }
            result.error("UPDATE_RECONCILIATION_UNAVAILABLE", "Application activity unavailable.", null);
        } else if (method.equals("inspectUpdatePermission")) {
            try {
                Context context = mainActivity.getApplicationContext();
                // && short-circuits, so canRequestPackageInstalls is called only on SDK 26 or
                // newer; below that, both supported and granted are false.
                Boolean supported = Boolean.valueOf(Build.VERSION.SDK_INT >= 26);
                // Replies with a two-entry map, for example supported true and granted false when
                // the platform allows the request but this app may not yet install packages.
                result.success(Maps.mapOf(new KeyValue[]{new KeyValue("supported", supported),
                        new KeyValue("granted", Boolean.valueOf(Build.VERSION.SDK_INT >= 26
                                && context.getPackageManager().canRequestPackageInstalls()))}));
            } catch (Exception e) {
                result.error("UPDATE_PERMISSION_UNAVAILABLE", "Unable to inspect update permission.", null);
            }
        } else if (method.equals("openUpdatePermissionSettings")) {
            // Approval is checked before activity state, so an unapproved call gets NOT_APPROVED
            // even when the activity is gone.
            if (!Utils.areEqual(methodCall.argument("userApproved"), Boolean.TRUE)) {
                result.error("UPDATE_PERMISSION_NOT_APPROVED", "Explicit user approval required.", null);
                return;
            }
            try {
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    result.success(Closeables.openUpdatePermissionSettings(mainActivity));
                } else {
                    result.error("UPDATE_PERMISSION_UNAVAILABLE", "The application activity is unavailable.", null);
                }
            } catch (Exception e) {
                result.error("UPDATE_PERMISSION_UNAVAILABLE", "Unable to open Android update permission settings.", null);
            }
        } else if (method.equals("inspectUpdateApk")) {
            String path = (String) methodCall.argument("path");
            Number number = (Number) methodCall.argument("expectedBytes");
            // expectedBytes may arrive as any Number, such as an Integer, and is widened to Long;
            // a missing value stays null.
            Long expectedBytes = number != null ? Long.valueOf(number.longValue()) : null;
            String expectedSha256 = (String) methodCall.argument("expectedSha256");
            // All three arguments are required, and the busy flag is left untouched when any of
            // them is missing.
            if (path == null || expectedBytes == null || expectedSha256 == null) {
                result.error("INVALID_UPDATE_REQUEST", "Incomplete APK inspection request.", null);
                return;
            } else if (!mainActivity.inspectionRunning.compareAndSet(false, true)) {
                result.error("UPDATE_INSPECTION_BUSY", "An APK inspection is already running.", null);
            } else {
                try {
                    mainActivity.inspectionExecutor.execute(new ApkInspectionTask(mainActivity, path, expectedBytes, expectedSha256, result));
                } catch (Exception e) {
                    // If the executor rejects the task, the flag is cleared so later inspections
                    // are not refused as busy.
                    mainActivity.inspectionRunning.set(false);
                    result.error("APK_INSPECTION_UNAVAILABLE", "APK inspection unavailable.", null);
                }
            }
        } else {
            // Unknown method names get notImplemented rather than an error.
            result.notImplemented();
        }
    }
}
