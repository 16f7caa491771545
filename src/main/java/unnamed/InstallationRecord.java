/*
 * The persisted journal record of one install transaction of this app: its token, installer
 * session, package, start and target versions, expected SHA-256 (lower-case), stage and times.
 */
package unnamed;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Holds one immutable journal record of an install transaction. withState copies it with a new
 * stage and update time, validate rejects out-of-range values through Logger.argumentError, and
 * equals and hashCode cover all nine fields.
 */
public final class InstallationRecord {
    /**
     * A token must be exactly 32 lower-case hex characters, so upper-case digits fail.
     */
    private static final Pattern TOKEN = Pattern.compile("^[0-9a-f]{32}$");
    /**
     * The expected digest must be 64 lower-case hex characters, the hex form of a SHA-256 value.
     */
    private static final Pattern SHA256 = Pattern.compile("^[0-9a-f]{64}$");

    public final String token;
    public final int sessionId;
    public final String packageName;
    public final long previousVersionCode;
    public final long expectedVersionCode;
    public final String expectedSha256;
    public final InstallStage state;
    public final long createdAt;
    public final long updatedAt;

    public InstallationRecord(String token, int sessionId, String packageName, long previousVersionCode,
            long expectedVersionCode, String expectedSha256, InstallStage state, long createdAt, long updatedAt) {
        this.token = token;
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.previousVersionCode = previousVersionCode;
        this.expectedVersionCode = expectedVersionCode;
        this.expectedSha256 = expectedSha256;
        this.state = state;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Copies every field except the stage and updatedAt from the given record, so a later validate
     * still needs the new updatedAt to be no earlier than createdAt.
     */
    public static InstallationRecord withState(InstallationRecord record, InstallStage state, long updatedAt) {
        return new InstallationRecord(record.token, record.sessionId, record.packageName, record.previousVersionCode,
                record.expectedVersionCode, record.expectedSha256, state, record.createdAt, updatedAt);
    }

    /** Refuses a record the journal could not have written: bad token, digest, versions or times. */
    public void validate() {
        // The target version must be strictly above the start version: previous 5 with expected 5
        // is refused, while 5 with 6 passes. updatedAt may equal createdAt but not precede it.
        if (token == null || !TOKEN.matcher(token).matches() || packageName == null || packageName.isEmpty()
                || previousVersionCode <= 0 || expectedVersionCode <= previousVersionCode || expectedSha256 == null
                || !SHA256.matcher(expectedSha256).matches() || state == null || createdAt <= 0 || updatedAt < createdAt) {
            Logger.argumentError("Invalid installation record.");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstallationRecord)) {
            return false;
        }
        InstallationRecord that = (InstallationRecord) other;
        // Compares the strings with null-safe Objects.equals and the stage by reference.
        return sessionId == that.sessionId && previousVersionCode == that.previousVersionCode
                && expectedVersionCode == that.expectedVersionCode && createdAt == that.createdAt
                && updatedAt == that.updatedAt && Objects.equals(token, that.token)
                && Objects.equals(packageName, that.packageName) && Objects.equals(expectedSha256, that.expectedSha256)
                && state == that.state;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal records give equal hashes.
        return Objects.hash(token, sessionId, packageName, previousVersionCode, expectedVersionCode, expectedSha256,
                state, createdAt, updatedAt);
    }
}
