/*
 * The prepared update between prepare and submit/abandon: the kind 2 PlatformBridge that prepared
 * it (its UpdateInstaller owns the staged package) and the prepared session. Kept in
 * UpdateSubmission.pendingSession.
 */
package unnamed;

public final class SessionHolder {
    public final PlatformBridge installer;
    public final PreparedSession session;

    public SessionHolder(PlatformBridge installer, PreparedSession session) {
        this.installer = installer;
        this.session = session;
    }
}
