/*
 * Runs one queued update job chosen by kind. Kind 0 performs a named recovery operation. Kind 1
 * handles a prepare, abandon or submit channel call for an application update. Any other kind
 * forwards a method and string arguments to a dispatcher. The recovery and submission branches
 * post their outcome to a main-thread handler, as a SuccessTask carrying the payload or as a
 * FailureTask on any exception. Submission shares the static UpdateSubmission.pendingSession
 * across tasks, so calls must come in order: prepare first, then either submit or abandon using
 * the returned token.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.Serializable;
import java.util.Objects;

public final class UpdateOperationTask implements Runnable {
    /**
     * Selects the branch in run; the other four fields are read there only through casts, so their
     * required types depend on this value.
     */
    public final int kind;
    public final Object callback;
    public final Object payload;
    public final Object target;
    public final Object extra;

    /**
     * Always yields kind 1, the submission branch, where payload is a MethodCall whose method
     * names the operation.
     */
    public UpdateOperationTask(MethodCall payload, Context target, Activity extra, MethodResult callback) {
        this.kind = 1;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
    }

    /**
     * Serves kind 0, where payload is the recovery operation name, and other kinds, where it is
     * the dispatched method name; the kind value is not checked here.
     */
    public UpdateOperationTask(Object target, String payload, Object extra, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        final Object callback = this.callback;
        Object extra = this.extra;
        Object payload = this.payload;
        final Object target = this.target;
        switch (kind) {
            case 0:
                // These casts sit outside the try, so a mistyped field throws ClassCastException
                // out of run instead of posting a FailureTask.
                Context androidContext = (Context) target;
                String operation = (String) payload;
                Activity activityBridge = (Activity) extra;
                MethodResult resultHandler = (MethodResult) callback;
                Handler mainHandler = UpdateRecovery.mainHandler;
                try {
                    // Both installers are built before the operation name is checked and differ
                    // only in their second argument; a null context throws here, and that
                    // exception is reported through FailureTask.
                    PlatformBridge bridgeInstaller = new PlatformBridge(Objects.requireNonNull(androidContext), 2);
                    PlatformBridge sessionBridge = new PlatformBridge(androidContext, 1);
                    Object result;
                    // Switching on hashCode and then confirming with equals keeps a colliding
                    // string from running the wrong branch; a mismatch breaks out to the
                    // unknown-operation exception.
                    switch (operation.hashCode()) {
                        case -588843904:
                            if (!operation.equals("cancelPreparedUpdate")) {
                                break;
                            }
                            // The pending session is abandoned through bridgeInstaller, but the
                            // reported status is read from the other installer, sessionBridge.
                            bridgeInstaller.abandonPendingSession();
                            result = sessionBridge.getSessionStatus().toPayload();
                            mainHandler.post(new SuccessTask(activityBridge, resultHandler, (Serializable) result, 0));
                            return;
                        case 844721439:
                            if (!operation.equals("resolveInterruptedUpdate")) {
                                break;
                            }
                            // This follows the same shape as cancel: it acts through
                            // bridgeInstaller, then returns sessionBridge's current status.
                            bridgeInstaller.reportFailedSession();
                            result = sessionBridge.getSessionStatus().toPayload();
                            mainHandler.post(new SuccessTask(activityBridge, resultHandler, (Serializable) result, 0));
                            return;
                        case 2130768338:
                            if (!operation.equals("archiveCompletedUpdate")) {
                                break;
                            }
                            // The result of archiveCompletedUpdate is returned directly; it must
                            // be Serializable, or the cast throws and a failure is posted.
                            result = sessionBridge.archiveSession();
                            mainHandler.post(new SuccessTask(activityBridge, resultHandler, (Serializable) result, 0));
                            return;
                    }
                    throw new IllegalStateException("Unknown recovery operation.");
                } catch (Exception ex) {
                    // The exception itself is discarded, so the caller learns of the failure only
                    // through FailureTask on the main thread.
                    mainHandler.post(new FailureTask(activityBridge, resultHandler, 1));
                }
                return;
            case 1:
                MethodCall call = (MethodCall) payload;
                Context submissionContext = (Context) target;
                Activity submissionActivity = (Activity) extra;
                MethodResult submissionResult = (MethodResult) callback;
                // Results for this branch go through UpdateSubmission's main handler rather than
                // UpdateRecovery's.
                Handler handlerTask = UpdateSubmission.mainHandler;
                try {
                    Object updatePayload;
                    switch (call.method.hashCode()) {
                        case -1558515726:
                            if (!call.method.equals("prepareApplicationUpdate")) {
                                break;
                            }
                            SessionHolder existingSession = UpdateSubmission.pendingSession;
                            if (existingSession != null) {
                                // A session that is still prepared must not be replaced
                                InstallationRecord persistedStatus = ((InstallationJournal) existingSession.installer.primary)
                                        .getJournal();
                                // The held session is treated as stale and dropped when the
                                // journal has no entry, has another token, or is in any state
                                // other than PREPARED.
                                if (persistedStatus != null
                                        && persistedStatus.token.equals(existingSession.session.record.token)
                                        && persistedStatus.state == InstallStage.PREPARED) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // The old holder is cleared before the arguments below are
                                // validated, so a prepare that fails on a missing argument still
                                // leaves no pending session.
                                UpdateSubmission.pendingSession = null;
                            }

                            // All four arguments are required; each null one throws "Required
                            // value was null." before any session is created.
                            Object value = call.argument("path");
                            if (value != null) {
                                String path = (String) value;
                                value = call.argument("expectedBytes");
                                if (value != null) {
                                    // Numeric arguments are read through Number, so the channel
                                    // may deliver Integer or Long; for example, 4096 sent as an
                                    // Integer becomes 4096L.
                                    long expectedBytes = ((Number) value).longValue();
                                    value = call.argument("expectedSha256");
                                    if (value != null) {
                                        String expectedSha256 = (String) value;
                                        value = call.argument("expectedVersionCode");
                                        if (value != null) {
                                            long expectedVersionCode = ((Number) value).longValue();
                                            // prepareInstallation runs before pendingSession is
                                            // assigned, so if it throws, the holder stays null.
                                            PlatformBridge updateInstaller = new PlatformBridge(
                                                    Objects.requireNonNull(submissionContext), 2);
                                            PreparedSession preparedSession = updateInstaller.prepareInstallation(path,
                                                    expectedBytes, expectedSha256, expectedVersionCode);
                                            InstallationRecord updateStatus = preparedSession.record;
                                            UpdateSubmission.pendingSession = new SessionHolder(updateInstaller,
                                                    preparedSession);
                                            // The caller must keep these four values, because
                                            // submit compares token, sessionId, sha256 and
                                            // versionCode against them.
                                            updatePayload = Maps.mapOf(new KeyValue[] {
                                                    new KeyValue("token", updateStatus.token),
                                                    new KeyValue("sessionId", updateStatus.sessionId),
                                                    new KeyValue("versionCode", updateStatus.expectedVersionCode),
                                                    new KeyValue("sha256", updateStatus.expectedSha256)});
                                            handlerTask.post(new SuccessTask(submissionActivity, submissionResult,
                                                    (Serializable) updatePayload, 1));
                                            return;
                                        }
                                        throw new IllegalStateException("Required value was null.");
                                    }
                                    throw new IllegalStateException("Required value was null.");
                                }
                                throw new IllegalStateException("Required value was null.");
                            }
                            throw new IllegalStateException("Required value was null.");
                        case -1336587641:
                            if (!call.method.equals("abandonPreparedApplicationUpdate")) {
                                break;
                            }
                            // Abandon and submit both need a prior successful prepare; without one
                            // they fail at once and post FailureTask.
                            SessionHolder sessionHolder = UpdateSubmission.pendingSession;
                            if (sessionHolder == null) {
                                throw new IllegalStateException("Required value was null.");
                            }

                            PreparedSession preparedSessionForCancel = sessionHolder.session;
                            // Only the token from the current prepare is accepted; a token from an
                            // earlier or replaced session fails with "Check failed."
                            if (!Utils.areEqual(call.argument("token"), preparedSessionForCancel.record.token)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // pendingSession is cleared only after cancelSession returns, so if
                            // cancellation throws, the holder stays in place.
                            sessionHolder.installer.cancelSession(preparedSessionForCancel);
                            UpdateSubmission.pendingSession = null;
                            updatePayload = Boolean.TRUE;
                            handlerTask.post(new SuccessTask(submissionActivity, submissionResult,
                                    (Serializable) updatePayload, 1));
                            return;
                        case -1043601852:
                            if (!call.method.equals("submitPreparedApplicationUpdate")) {
                                break;
                            }
                            SessionHolder sessionHolderForSubmit = UpdateSubmission.pendingSession;
                            if (sessionHolderForSubmit == null) {
                                throw new IllegalStateException("Required value was null.");
                            }

                            PreparedSession preparedSessionForSubmit = sessionHolderForSubmit.session;

                            if (!Utils.areEqual(call.argument("token"), preparedSessionForSubmit.record.token)) {
                                throw new IllegalStateException("Check failed.");
                            }

                            // The caller must echo back exactly the session that was prepared
                            InstallationRecord statusForSubmit = preparedSessionForSubmit.record;
                            // A missing sessionId or versionCode fails with "Check failed.", not
                            // with the null message that prepare uses.
                            Number n = (Number) call.argument("sessionId");
                            if (n != null) {
                                // sessionId is compared as an int and versionCode as a long, so a
                                // versionCode of 42 matches whether it arrives as Integer or Long.
                                if (n.intValue() == statusForSubmit.sessionId) {
                                    if (Utils.areEqual(call.argument("sha256"), statusForSubmit.expectedSha256)) {
                                        n = (Number) call.argument("versionCode");
                                        if (n != null) {
                                            if (n.longValue() == statusForSubmit.expectedVersionCode) {
                                                // If commitSession throws, the holder is kept,
                                                // because pendingSession is cleared only after the
                                                // commit returns.
                                                InstallationRecord committedStatus = sessionHolderForSubmit.installer
                                                        .commitSession(preparedSessionForSubmit);
                                                UpdateSubmission.pendingSession = null;
                                                // The reply reports the committed state by its
                                                // InstallStage constant name instead of the enum
                                                // value.
                                                updatePayload = Maps.mapOf(new KeyValue[] {
                                                        new KeyValue("token", committedStatus.token),
                                                        new KeyValue("sessionId", committedStatus.sessionId),
                                                        new KeyValue("state", committedStatus.state.name())});
                                                handlerTask.post(new SuccessTask(submissionActivity, submissionResult,
                                                        (Serializable) updatePayload, 1));
                                                return;
                                            }
                                            throw new IllegalStateException("Check failed.");
                                        }
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    throw new IllegalStateException("Check failed.");
                                }
                                throw new IllegalStateException("Check failed.");
                            }
                            throw new IllegalStateException("Check failed.");
                        default:
                    }
                    throw new IllegalStateException("Unknown submission operation.");
                } catch (Exception ex) {
                    // Logs the operation, the exception class and the whole stack trace joined
                    // with " | " on one line; the exception is then swallowed and only FailureTask
                    // reaches the caller.
                    Log.e("PMPUpdate", "PMP_NATIVE_SUBMISSION_FAILURE operation=" + call.method + " type="
                            + ex.getClass().getSimpleName() + " origin="
                            + CollectionUtils.joinToString(ArrayUtils.toList(ex.getStackTrace()), " | ", null, null,
                                    null, 62));
                    handlerTask.post(new FailureTask(submissionActivity, submissionResult, 2));
                }
                return;
            default:
                // Unlike the other branches, this one forwards synchronously with no try and no
                // main-handler hop, so exceptions from send propagate out of run.
                Dispatcher dispatch = (Dispatcher) target;
                String method = (String) payload;
                String arguments = (String) extra;
                dispatch.delegate.send(method, arguments, callback);
                return;
        }
    }
}
