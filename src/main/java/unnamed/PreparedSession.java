/*
 * A prepared update transaction: the staged package and the journal record written for it.
 */
package unnamed;

public final class PreparedSession {
    public final StagedPackage stagedPackage;
    public final InstallationRecord record;

    public PreparedSession(StagedPackage stagedPackage, InstallationRecord record) {
        this.stagedPackage = stagedPackage;
        this.record = record;
    }
}
