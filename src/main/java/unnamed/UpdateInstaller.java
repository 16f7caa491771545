/*
 * Stages an APK that updates the running app into a PackageInstaller session, then later commits
 * or abandons it. prepareUpdate checks its inputs and the descriptor from ApkUpdateVerifier. It
 * copies the file into a new session while hashing it, then hashes the staged copy again. It
 * returns a StagedPackage owned by this installer. commitSession commits only when the journal
 * stored by InstallationJournal matches that session. The busy flag allows one preparation at a time,
 * and each StagedPackage's consumed flag lets it be committed or abandoned once.
 */
package unnamed;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateInstaller {
    /**
     * Matches exactly 64 hexadecimal characters in either case, anchored at both ends, so nothing
     * longer or shorter passes.
     */
    public static final RegexPattern SHA256_PATTERN = new RegexPattern("^[a-fA-F0-9]{64}$");

    public final Context context;
    /**
     * Set while prepareUpdate runs; compareAndSet admits one caller at a time, and every path that
     * acquired it clears it again.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);

    public UpdateInstaller(Context ctx) {
        context = ctx;
    }

    /**
     * Returns a StagedPackage only after the APK was hashed twice, once while copying into the
     * session and once reading the staged copy back, with both matching expectedSha256 and
     * apkSize.
     */
    public final StagedPackage prepareUpdate(String apkPath, long apkSize, String expectedSha256, long versionCode) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        Context ctx = context;
        // If another preparation holds the flag, this call leaves it untouched and returns null
        // after reporting the error.
        if (!busy.compareAndSet(false, true)) {
            Logger.argumentError("An update operation is already running.");
            return null;
        }
        // Holds the session id once created, so the catch block knows whether a session must be
        // abandoned; null means the failure came before createSession.
        Number number = null;
        try {
            // Package size must be positive and at most 2 GiB.
            if (apkSize > 0 && apkSize <= 2147483648L && versionCode > 0) {
                // Example: apkSize 2147483648 with versionCode 7 reaches here, while apkSize 0,
                // apkSize 2147483649 or versionCode 0 fall to the else branch and throw.
                if (!SHA256_PATTERN.nativePattern.matcher(expectedSha256).matches()) {
                    throw new IllegalArgumentException("Invalid expected update descriptor.");
                }
                // Checked before any session exists and again after staging, so a grant withdrawn
                // during the copy is noticed before a result is returned.
                checkInstallPermission();
                // The returned map must show this package name for both APKs, a matching signing
                // certificate, a strictly newer version equal to versionCode, and granted install
                // permission.
                Map descriptor = new ApkUpdateVerifier(ctx).buildUpdateDescriptor(apkPath, apkSize, expectedSha256);
                validateDescriptor(descriptor, versionCode);
                // The session is pinned to this app's own package name and the declared size.
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setAppPackageName(ctx.getPackageName());
                params.setSize(apkSize);
                if (Build.VERSION.SDK_INT >= 31) {
                    SessionPolicy.applyApi31Options(params);
                }
                // From here on, any failure abandons this session in the outer catch.
                int sessionId = getPackageInstaller().createSession(params);
                number = sessionId;
                File file = new File(apkPath);
                // The path must be a regular file whose absolute and canonical forms agree, and
                // its length must still equal apkSize, so a file swapped or resized since
                // verification is refused.
                if (!file.isFile() || !Utils.areEqual(file.getAbsolutePath(), file.getCanonicalPath()) || file.length() != apkSize) {
                    throw new IllegalArgumentException("Update package changed.");
                }
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // One 64 KiB buffer serves both the copy loop and the read-back loop.
                byte[] buffer = new byte[65536];
                PackageInstaller.Session prepared = getPackageInstaller().openSession(sessionId);
                try {
                    OutputStream os = prepared.openWrite("base.apk", 0L, apkSize);
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        long written = 0;
                        try {
                            while (true) {
                                // Checked once per chunk, so an interrupted thread stops within
                                // one read; the exception reaches the outer catch and abandons the
                                // session.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new IllegalStateException("Update preparation interrupted.");
                                }
                                int read = fis.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                written += read;
                                // Guards against the file growing after the length check; e.g.
                                // apkSize 100000 reads 65536 then 34464 and stops at exactly
                                // 100000, while any further byte throws.
                                if (written > apkSize) {
                                    throw new IllegalArgumentException("APK exceeded signed size.");
                                }
                                messageDigest.update(buffer, 0, read);
                                os.write(buffer, 0, read);
                            }
                        } catch (Throwable readError) {
                            // Each nested catch passes the resource and the original error to
                            // Closeables.closeFinally and rethrows that same error, so streams and
                            // the session are closed on failure without replacing the cause.
                            try {
                                throw readError;
                            } catch (Throwable rethrown) {
                                Closeables.closeFinally(fis, readError);
                                throw rethrown;
                            }
                        }
                        fis.close();
                        // A file that ends early leaves written below apkSize and is rejected
                        // here.
                        if (written != apkSize) {
                            throw new IllegalArgumentException("APK stream is incomplete.");
                        }
                        byte[] digest = messageDigest.digest();
                        // The hashed bytes are exactly the bytes written, so a match shows the
                        // session received content with the expected digest.
                        if (!ArrayUtils.joinToString(digest, "", new ByteFormatter(1), 30).equalsIgnoreCase(expectedSha256)) {
                            throw new IllegalArgumentException("Streamed APK digest differs.");
                        }
                        // Flushes the session's written data to storage before the stream is
                        // closed and read back.
                        prepared.fsync(os);
                    } catch (Throwable writeError) {
                        try {
                            throw writeError;
                        } catch (Throwable rethrown) {
                            Closeables.closeFinally(os, writeError);
                            throw rethrown;
                        }
                    }
                    Closeables.closeFinally(os, null);
                    // A second, independent digest covers what the session actually stored, not
                    // what was sent to it.
                    MessageDigest stagedMessageDigest = MessageDigest.getInstance("SHA-256");
                    long staged = 0;
                    InputStream is = prepared.openRead("base.apk");
                    try {
                        while (true) {
                            int stagedRead = is.read(buffer);
                            if (stagedRead != -1) {
                                staged += stagedRead;
                                if (staged > apkSize) {
                                    throw new IllegalArgumentException("Staged APK exceeded size.");
                                }
                                stagedMessageDigest.update(buffer, 0, stagedRead);
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable verifyError) {
                        try {
                            throw verifyError;
                        } catch (Throwable rethrown) {
                            Closeables.closeFinally(is, verifyError);
                            throw rethrown;
                        }
                    }
                    is.close();
                    // Applies the same size and digest rules to the staged base.apk as to the
                    // source file.
                    if (staged != apkSize) {
                        throw new IllegalArgumentException("Staged APK verification failed.");
                    }
                    byte[] stagedDigest = stagedMessageDigest.digest();
                    if (!ArrayUtils.joinToString(stagedDigest, "", new ByteFormatter(1), 30).equalsIgnoreCase(expectedSha256)) {
                        throw new IllegalArgumentException("Staged APK verification failed.");
                    }
                } catch (Throwable sessionError) {
                    try {
                        throw sessionError;
                    } catch (Throwable rethrown) {
                        Closeables.closeFinally(prepared, sessionError);
                        throw rethrown;
                    }
                }
                prepared.close();
                checkInstallPermission();
                // Records this installer as owner, which commitSession and abandonPreparedSession
                // both require.
                StagedPackage result = new StagedPackage(sessionId, versionCode, expectedSha256, this);
                // Cleared only once the session is fully prepared; the catch block clears it on
                // every failure.
                busy.set(false);
                return result;
            } else {
                throw new IllegalArgumentException("Invalid expected update descriptor.");
            }
        } catch (Throwable failure) {
            if (number != null) {
                int id = number.intValue();
                // Abandon errors are swallowed so that the original failure is the one rethrown.
                try {
                    getPackageInstaller().abandonSession(id);
                } catch (Exception e) {
                }
            }
            busy.set(false);
            throw failure;
        }
    }

    /**
     * Commits only if this app is authorized and the stored journal equals the given record and
     * matches the session on stage, package, id, version and hash; otherwise the error goes to
     * Logger and nothing is committed.
     */
    public final void commitSession(StagedPackage prepared, IntentSender intentSender, InstallationRecord record) throws IOException {
        int sessionId = prepared.sessionId;
        Context context = this.context;
        if (Utils.isAuthorizedApp(context)) {
            if (prepared.owner != this) {
                Logger.argumentError("Invalid prepared session owner.");
                return;
            }
            checkInstallPermission();
            record.validate();
            // The journal is read from InstallationJournal, so the caller's record alone cannot
            // authorize a commit.
            InstallationRecord journal = new InstallationJournal(context).getJournal();
            if (journal == null) {
                Logger.stateError("Required value was null.");
            } else if (!journal.equals(record)) {
                Logger.stateError("Check failed.");
            } else if (journal.state != InstallStage.COMMIT_REQUESTED) {
                // Example: a journal at PENDING_USER_ACTION or SUCCESS_REPORTED ends here, so a
                // commit proceeds only from COMMIT_REQUESTED.
                Logger.stateError("Check failed.");
            } else if (!journal.packageName.equals(context.getPackageName())) {
                Logger.stateError("Check failed.");
            } else if (journal.sessionId != sessionId) {
                Logger.stateError("Check failed.");
            } else if (journal.expectedVersionCode != prepared.versionCode) {
                Logger.stateError("Check failed.");
            } else if (!journal.expectedSha256.equalsIgnoreCase(prepared.sha256)) {
                Logger.stateError("Check failed.");
            } else if (!prepared.consumed.compareAndSet(false, true)) {
                Logger.stateError("Installation session already consumed.");
            } else {
                // The consumed flag was set only after every check passed, so a failed check
                // leaves the session usable; from here on, neither a second commit nor
                // abandonPreparedSession acts on it.
                PackageInstaller.Session session = getPackageInstaller().openSession(sessionId);
                try {
                    // The commit outcome arrives through intentSender rather than as a return
                    // value.
                    session.commit(intentSender);
                } catch (Throwable error) {
                    try {
                        throw error;
                    } finally {
                        Closeables.closeFinally(session, error);
                    }
                }
                // Closed here on success; the failure path already closed it in the finally above.
                session.close();
            }
        } else {
            Logger.stateError("Authorized signed PMP application required.");
        }
    }

    /**
     * Abandons the session only if it was never committed or abandoned; a repeat call, or a call
     * after commitSession, does nothing.
     */
    public final void abandonPreparedSession(StagedPackage prepared) {
        if (prepared.owner != this) {
            Logger.argumentError("Invalid prepared session owner.");
        } else if (prepared.consumed.compareAndSet(false, true)) {
            getPackageInstaller().abandonSession(prepared.sessionId);
        }
    }

    /**
     * Reads each key with a type check, so a missing key or a value of another type counts as null
     * and fails its check.
     */
    public final void validateDescriptor(Map map, long versionCode) {
        Object installed = map.get("installedPackage");
        String installedPackage = installed instanceof String ? (String) installed : null;
        Object candidate = map.get("candidatePackage");
        String candidatePackage = candidate instanceof String ? (String) candidate : null;
        Object installedCode = map.get("installedVersionCode");
        Long installedVersion = installedCode instanceof Long ? (Long) installedCode : null;
        Object candidateCode = map.get("candidateVersionCode");
        Long candidateVersion = candidateCode instanceof Long ? (Long) candidateCode : null;
        Context ctx = context;
        if (!Utils.areEqual(installedPackage, ctx.getPackageName()) || !Utils.areEqual(candidatePackage, ctx.getPackageName())) {
            Logger.argumentError("APK package identity differs.");
        } else if (!Utils.areEqual(map.get("signingCertificateMatches"), Boolean.TRUE)) {
            Logger.argumentError("APK signing certificate differs.");
        } else if (installedVersion == null || candidateVersion == null || installedVersion.longValue() <= 0
                || candidateVersion.longValue() <= installedVersion.longValue() || candidateVersion.longValue() != versionCode) {
            // Example: installed 41 with candidate 42 and versionCode 42 passes; candidate 41,
            // candidate 43 with versionCode 42, or an installed version of 0 land here.
            Logger.argumentError("APK version is incompatible.");
        } else if (!Utils.areEqual(map.get("installationPermissionGranted"), Boolean.TRUE)) {
            Logger.argumentError("Installation permission unavailable.");
        }
    }

    /**
     * Fetched from the PackageManager on every call rather than cached.
     */
    public final PackageInstaller getPackageInstaller() {
        return context.getPackageManager().getPackageInstaller();
    }

    public final void checkInstallPermission() {
        // canRequestPackageInstalls exists from API 26, so older releases take this branch and
        // never reach that call.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.argumentError("Android 8 or newer required.");
        } else if (!context.getPackageManager().canRequestPackageInstalls()) {
            Logger.argumentError("User installation permission required.");
        }
    }
}
