/*
 * Static functions of unrelated areas: the update journal's state transitions, and resuming a
 * continuation unless its Job is cancelled.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Job;

public final class Functions {
    /**
     * PREPARED may move to COMMIT_REQUESTED or CANCELLED; COMMIT_REQUESTED to PENDING_USER_ACTION,
     * SUCCESS_REPORTED or FAILURE_REPORTED; PENDING_USER_ACTION to SUCCESS_REPORTED or
     * FAILURE_REPORTED. VERIFIED_INSTALLED is reached only through InstallationJournal.markVerified.
     */
    public static boolean canTransition(InstallStage from, InstallStage to) {
        switch (from) {
            case PREPARED:
                return to == InstallStage.COMMIT_REQUESTED || to == InstallStage.CANCELLED;
            case COMMIT_REQUESTED:
                return to == InstallStage.PENDING_USER_ACTION || to == InstallStage.SUCCESS_REPORTED
                        || to == InstallStage.FAILURE_REPORTED;
            case PENDING_USER_ACTION:
                return to == InstallStage.SUCCESS_REPORTED || to == InstallStage.FAILURE_REPORTED;
            default:
                return false;
        }
    }

    /**
     * Resumes the continuation with a result state (a value or a kotlin Result failure), unless the
     * Job of its context is no longer active: then it resumes with that Job's cancellation.
     */
    public static void resumeCancellableWith(Object state, Continuation continuation) {
        Job job = continuation.getContext().get(Job.Key);
        if (job != null && !job.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(job.getCancellationException()));
            return;
        }
        continuation.resumeWith(state);
    }
}
