/*
 * An APK staged into a PackageInstaller session by UpdateInstaller.prepareUpdate: its session,
 * target version and SHA-256, the owning installer, and a flag set once it is committed or
 * abandoned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StagedPackage {
    public final int sessionId;
    public final long versionCode;
    public final String sha256;
    public final UpdateInstaller owner;
    public final AtomicBoolean consumed = new AtomicBoolean(false);

    public StagedPackage(int sessionId, long versionCode, String sha256, UpdateInstaller owner) {
        this.sessionId = sessionId;
        this.versionCode = versionCode;
        this.sha256 = sha256;
        this.owner = owner;
    }
}
