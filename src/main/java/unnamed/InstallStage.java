/*
 * Enumerates the stages recorded for an install; commits require COMMIT_REQUESTED.
 */
package unnamed;

public enum InstallStage {
    PREPARED,
    COMMIT_REQUESTED,
    PENDING_USER_ACTION,
    SUCCESS_REPORTED,
    FAILURE_REPORTED,
    VERIFIED_INSTALLED,
    CANCELLED
}
