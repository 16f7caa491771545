/*
 * The update flow through MainActivity's "pmp/update" channel: the installed package is
 * signed at version 41, a candidate APK for version 42 is staged under the cache's update
 * directory, and the host's package manager and installer answer as a device would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each test drives the "pmp/update" channel through app.call and checks the outcome in three
 * places: the reply, the journal file on disk, and the shadowed package installer. The package
 * manager shadow plays installs that happen outside the channel.
 */
@RunWith(RobolectricTestRunner.class)
public final class UpdateChannelTest {
    /**
     * Started anew in setUp for each test. Its activity supplies the context and records the
     * activities the channel starts, which the settings and confirmation tests inspect.
     */
    private ChannelHarness app;
    private Context ctx;
    /**
     * Shadow of the context's package manager. Tests change the installed package's PackageInfo
     * through it to imitate an install, a downgrade or a lost signature that the channel did not
     * perform.
     */
    private ShadowPackageManager pm;
    private String pkg;
    /**
     * The candidate's bytes. Their length and SHA-256 are the expectations prepare sends. Calling
     * installed with these same bytes makes the installed file match the candidate.
     */
    private final byte[] apk = "candidate APK 42".getBytes(StandardCharsets.UTF_8);
    /**
     * Lowercase hex SHA-256 of apk. prepare sends it uppercased, and the prepare test expects the
     * reply to give it back in this lowercase form.
     */
    private String sha;
    private File apkFile;
    /**
     * Holds installation.json while a transaction is open. Archived journals appear beside it,
     * named after the prepare token and the final state.
     */
    private File journalDir;

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: no prepared session or confirmation is held yet.
        UpdateSubmission.pendingSession = null;
        InstallStatusReceiver.pendingAction = null;
        app = ChannelHarness.start();
        ctx = app.activity.getApplicationContext();
        pkg = ctx.getPackageName();
        pm = shadowOf(ctx.getPackageManager());
        // Granted by default so that inspect and prepare see the install permission. The
        // permission test turns it off and back on itself.
        pm.setCanRequestPackageInstalls(true);
        // Version 41 is installed with bytes other than the candidate's, so the installed APK
        // differs from the candidate in both version and content.
        installed(41, "installed APK 41".getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned. %064x pads to 64 digits, so a
        // digest whose first byte is 0x0a starts "0a" rather than "a", and the text keeps a fixed
        // length.
        sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        // Built from the canonical cache directory, so the path sent to the channel has no
        // symlinked or relative parts. The candidate sits under application-updates/pmp-update-42.
        apkFile = new File(ctx.getCacheDir().getCanonicalFile(), "application-updates/pmp-update-42/package.apk");
        apkFile.getParentFile().mkdirs();
        Files.write(apkFile.toPath(), apk);
        PackageInfo candidate = new PackageInfo();
        candidate.packageName = pkg;
        candidate.setLongVersionCode(42);
        // The archive reuses the installed package's own SigningInfo object, so the signer
        // comparison matches, and inspectUpdateApk reports signingCertificateMatches true.
        candidate.signingInfo = pm.getInternalMutablePackageInfo(pkg).signingInfo;
        // From here the shadow answers archive queries for this exact path with package pkg at
        // version 42.
        pm.setPackageArchiveInfo(apkFile.getAbsolutePath(), candidate);
        journalDir = new File(ctx.getNoBackupFilesDir(), "application-update-journal");
    }

    /** The installed package's version and APK file, as an install leaves them. */
    private void installed(long versionCode, byte[] content) throws Exception {
        PackageInfo info = pm.getInternalMutablePackageInfo(pkg);
        // Each version gets its own file, so earlier installed files stay on disk and the new
        // sourceDir never points at the old content.
        File base = new File(ctx.getFilesDir().getCanonicalFile(), "installed-" + versionCode + ".apk");
        Files.write(base.toPath(), content);
        info.setLongVersionCode(versionCode);
        // The channel's checks of the installed APK read this file. Installing with apk bytes
        // gives a match, as in the verified test. Other bytes give a mismatch, as in the review
        // test.
        info.applicationInfo.sourceDir = base.getAbsolutePath();
        // Null split directories present the installed app as a single base APK.
        info.applicationInfo.splitSourceDirs = null;
        // lastUpdateTime takes the version code, so each simulated install has a distinct,
        // increasing time: 41 at setup, then 42 or 43 in later tests.
        info.lastUpdateTime = versionCode;
    }

    /**
     * Takes alternating key, value pairs. An odd count throws ArrayIndexOutOfBoundsException at
     * the last key, a non-String key throws ClassCastException, and a repeated key keeps its later
     * value. Also builds expected replies: HashMap equality ignores order and counts a null value
     * as a present key.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Returns the channel's reply, or throws EnvelopeException when the channel refuses; refusal
     * relies on that exception.
     */
    private Object call(String method, Object... pairs) {
        return app.call("pmp/update", method, args(pairs));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String method, Object... pairs) {
        // Unchecked cast for methods whose reply is a map. A non-map reply fails here with
        // ClassCastException.
        return (Map<String, Object>) call(method, pairs);
    }

    /** The error code of a refused call, with its message after a colon. */
    private String refusal(String method, Object... pairs) {
        try {
            // fail throws AssertionError, which this catch does not take, so a call that replies
            // fails the test and shows the reply.
            fail("replied " + call(method, pairs));
        } catch (EnvelopeException e) {
            return e.code + ": " + e.getMessage();
        }
        // Never reached, because fail always throws. It is only there so every path returns a
        // value.
        return null;
    }

    private Map<String, Object> prepare() {
        // Sends the hash uppercased and the byte count as an Integer, with userApproved true.
        // Without approval, the prepare test shows this call refused.
        return map("prepareApplicationUpdate", "userApproved", true, "path", apkFile.getAbsolutePath(),
                "expectedBytes", apk.length, "expectedSha256", sha.toUpperCase(), "expectedVersionCode", 42);
    }

    private Map<String, Object> submit(Map<String, Object> prepared) {
        // Passes back token, sessionId, sha256 and versionCode exactly as prepare returned them.
        // libraryClosed must be true: without it the submit test gets UPDATE_LIFECYCLE_REQUIRED.
        return map("submitPreparedApplicationUpdate", "userApproved", true, "libraryClosed", true,
                "token", prepared.get("token"), "sessionId", prepared.get("sessionId"),
                "sha256", prepared.get("sha256"), "versionCode", prepared.get("versionCode"));
    }

    private JSONObject journal() throws Exception {
        File file = new File(journalDir, "installation.json");
        // Gives null when installation.json is absent, as after an archive or a superseded
        // transaction. Otherwise parses the file as UTF-8 JSON.
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private String state() throws Exception {
        // Throws NullPointerException if there is no journal, so tests call it only while a
        // transaction is open.
        return journal().getString("state");
    }

    private String reconciled() {
        // The state reported by reconcile, which can differ from the journal's. For example, it
        // reads AWAITING_INSTALLER while the journal still holds COMMIT_REQUESTED.
        return (String) map("reconcileUpdateInstallation").get("state");
    }

    /** Sends the status PendingIntent of the session as the platform installer does. */
    private void installerReports(Object sessionId, int status, Intent confirmation) throws Exception {
        int id = ((Number) sessionId).intValue();
        // FLAG_NO_CREATE only looks up an existing broadcast PendingIntent for
        // InstallStatusReceiver with the session id as request code. assertNotNull therefore
        // checks that submit registered one.
        PendingIntent statusIntent = PendingIntent.getBroadcast(ctx, id, new Intent(ctx, InstallStatusReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(statusIntent);
        // The fill-in intent carries status, session id and the confirmation intent, as the
        // installer's result does. FLAG_MUTABLE lets these extras be merged in.
        statusIntent.send(ctx, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, id).putExtra(Intent.EXTRA_INTENT, confirmation));
        // Runs the queued broadcast on the main looper, so the receiver has written the journal
        // before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PackageInstaller installer() {
        // Tests use the installer directly to look up or abandon sessions, in place of the
        // platform acting outside the channel.
        return ctx.getPackageManager().getPackageInstaller();
    }

    @Test
    public void inspectUpdatePermissionFollowsThePackageManager() {
        pm.setCanRequestPackageInstalls(false);
        // The reply must equal this exact map: supported stays true and granted follows the
        // shadow's flag.
        assertEquals(args("supported", true, "granted", false), call("inspectUpdatePermission"));
        pm.setCanRequestPackageInstalls(true);
        assertEquals(args("supported", true, "granted", true), call("inspectUpdatePermission"));
    }

    @Test
    public void openUpdatePermissionSettingsNeedsApproval() {
        assertEquals("UPDATE_PERMISSION_NOT_APPROVED: Explicit user approval required.",
                refusal("openUpdatePermissionSettings"));
        assertEquals(true, call("openUpdatePermissionSettings", "userApproved", true));
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        // The settings screen opened is the unknown-app-sources page, and its data URI names this
        // package.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals("package:" + pkg, started.getDataString());
    }

    @Test
    public void inspectUpdateApkDescribesTheCandidate() {
        // Version codes come back as Long, so 41L and 42L are needed: Integer 41 would not be
        // equal.
        assertEquals(args("installedPackage", pkg, "candidatePackage", pkg, "installedVersionCode", 41L,
                "candidateVersionCode", 42L, "signingCertificateMatches", true, "installationPermissionGranted", true),
                call("inspectUpdateApk", "path", apkFile.getAbsolutePath(), "expectedBytes", apk.length, "expectedSha256", sha));

        // One byte more than the file holds is refused with the generic inspection message, not a
        // size-specific one.
        assertEquals("APK_INSPECTION_UNAVAILABLE: APK inspection failed.", refusal("inspectUpdateApk",
                "path", apkFile.getAbsolutePath(), "expectedBytes", apk.length + 1, "expectedSha256", sha));
        // Leaving out expectedSha256 is refused as an invalid request, before any inspection
        // happens.
        assertEquals("INVALID_UPDATE_REQUEST: Incomplete APK inspection request.",
                refusal("inspectUpdateApk", "path", apkFile.getAbsolutePath(), "expectedBytes", apk.length));
        // The inspection guard is released after both refusals, so a later inspect would not be
        // reported busy.
        assertFalse(app.activity.inspectionRunning.get());
    }

    @Test
    public void prepareStagesTheApkAndJournalsIt() throws Exception {
        assertEquals("UPDATE_SUBMISSION_UNAVAILABLE: Approved development operation required.",
                refusal("prepareApplicationUpdate", "path", apkFile.getAbsolutePath()));
        Map<String, Object> prepared = prepare();
        assertEquals(42L, prepared.get("versionCode"));
        assertEquals(sha, prepared.get("sha256"));
        JSONObject journal = journal();
        assertEquals("PREPARED", journal.getString("state"));
        assertEquals(prepared.get("token"), journal.getString("token"));
        PackageInstaller.SessionInfo session = installer().getSessionInfo(((Number) prepared.get("sessionId")).intValue());
        // The staged session belongs to this package. SelfInstaller also names this package as the
        // session's installer.
        assertEquals(pkg, session.getAppPackageName());
        // A second prepare while one is PREPARED is refused and leaves the first in place.
        assertEquals("UPDATE_SUBMISSION_UNAVAILABLE: Installer operation failed.", refusal("prepareApplicationUpdate",
                "userApproved", true, "path", apkFile.getAbsolutePath(), "expectedBytes", apk.length,
                "expectedSha256", sha, "expectedVersionCode", 42));
        // The refused second prepare has not replaced the journal's token.
        assertEquals(prepared.get("token"), journal().getString("token"));
        assertFalse(UpdateSubmission.running.get());
    }

    @Test
    public void submitCommitsAndTheReceiverRecordsTheInstallerStatus() throws Exception {
        Map<String, Object> prepared = prepare();
        assertEquals("UPDATE_LIFECYCLE_REQUIRED: Library closure is required.", refusal("submitPreparedApplicationUpdate",
                "userApproved", true, "token", prepared.get("token")));
        assertEquals("UPDATE_SUBMISSION_UNAVAILABLE: Installer operation failed.", refusal("submitPreparedApplicationUpdate",
                "userApproved", true, "libraryClosed", true, "token", "0".repeat(32)));
        // Set by hand to imitate another installer operation in progress. The busy refusal comes
        // first, even though no token is sent.
        UpdateSubmission.running.set(true);
        assertEquals("UPDATE_SUBMISSION_BUSY: Another installer operation is active.", refusal("submitPreparedApplicationUpdate",
                "userApproved", true, "libraryClosed", true));
        // Cleared again, or the real submit below would be refused as busy.
        UpdateSubmission.running.set(false);

        Map<String, Object> submitted = submit(prepared);
        assertEquals(args("token", prepared.get("token"), "sessionId", prepared.get("sessionId"),
                "state", "COMMIT_REQUESTED"), submitted);
        assertEquals("COMMIT_REQUESTED", state());
        installerReports(prepared.get("sessionId"), PackageInstaller.STATUS_PENDING_USER_ACTION, new Intent("confirm"));
        // The receiver moves the journal from COMMIT_REQUESTED to PENDING_USER_ACTION, then to
        // FAILURE_REPORTED.
        assertEquals("PENDING_USER_ACTION", state());
        installerReports(prepared.get("sessionId"), PackageInstaller.STATUS_FAILURE_ABORTED, null);
        assertEquals("FAILURE_REPORTED", state());
        // FAILURE_REPORTED is final: a later success is not recorded.
        installerReports(prepared.get("sessionId"), PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("FAILURE_REPORTED", state());
    }

    @Test
    public void pendingConfirmationIsKeptAndOpened() throws Exception {
        // No confirmation is held before any update is prepared.
        assertEquals(false, call("hasPendingUpdateConfirmation"));
        Map<String, Object> prepared = prepare();
        submit(prepared);
        Intent confirmation = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        installerReports(prepared.get("sessionId"), PackageInstaller.STATUS_PENDING_USER_ACTION, confirmation);
        assertEquals(true, call("hasPendingUpdateConfirmation"));
        assertEquals("UPDATE_CONFIRMATION_NOT_APPROVED: Explicit user approval required.",
                refusal("openPendingUpdateConfirmation"));
        assertEquals(true, call("openPendingUpdateConfirmation", "userApproved", true));
        // The activity started is the confirmation intent the installer reported, matched here by
        // its action.
        assertEquals(confirmation.getAction(), shadowOf(app.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void abandonCancelsThePreparedSession() throws Exception {
        Map<String, Object> prepared = prepare();
        // A token other than the prepared one is refused, and the prepared session is left in
        // place.
        assertEquals("UPDATE_SUBMISSION_UNAVAILABLE: Installer operation failed.",
                refusal("abandonPreparedApplicationUpdate", "userApproved", true, "token", "f".repeat(32)));
        assertEquals(true, call("abandonPreparedApplicationUpdate", "userApproved", true, "token", prepared.get("token")));
        assertEquals("CANCELLED", state());
        // Abandoning ends the installer session as well as marking the journal CANCELLED.
        assertNull(installer().getSessionInfo(((Number) prepared.get("sessionId")).intValue()));
    }

    @Test
    public void reconcileFollowsTheTransaction() throws Exception {
        // With no journal, every other field is present with a null or false value.
        assertEquals(args("state", "NO_TRANSACTION", "versionCode", null, "targetVersionCode", null,
                "sessionActive", false, "installVerified", false), call("reconcileUpdateInstallation"));
        Map<String, Object> prepared = prepare();
        assertEquals("PREPARED", reconciled());
        submit(prepared);
        // The journal reads COMMIT_REQUESTED and the session is still open, so reconcile reports
        // that the installer is still working.
        assertEquals("AWAITING_INSTALLER", reconciled());
        // Abandoned directly, as if the installer had dropped the session without reporting.
        installer().abandonSession(((Number) prepared.get("sessionId")).intValue());
        // With version 41 still installed and no session left, reconcile reports that the previous
        // version stayed.
        assertEquals("PREVIOUS_VERSION_RETAINED", reconciled());
        // Version 40 with the candidate's bytes is below both versions, so reconcile cannot
        // classify it and asks for review.
        installed(40, apk);
        assertEquals("REVIEW_REQUIRED", reconciled());
        assertFalse(UpdateReconciliation.running.get());
    }

    @Test
    public void verifiedInstallIsMarkedAndArchived() throws Exception {
        Map<String, Object> prepared = prepare();
        submit(prepared);
        installerReports(prepared.get("sessionId"), PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("SUCCESS_REPORTED", state());
        // Ends the session, so reconcile sees no active session and judges only by the installed
        // package.
        installer().abandonSession(((Number) prepared.get("sessionId")).intValue());
        // Version 42 with exactly the candidate's bytes is what reconcile accepts as a verified
        // install.
        installed(42, apk);
        Map<String, Object> status = map("reconcileUpdateInstallation");
        assertEquals("VERIFIED_INSTALLED", status.get("state"));
        assertEquals(true, status.get("installVerified"));
        // Reconcile also writes VERIFIED_INSTALLED into the journal, so the archive name below
        // carries that state.
        assertEquals("VERIFIED_INSTALLED", state());
        // Archiving a verified install.
        String archived = "installation-" + prepared.get("token") + "-VERIFIED_INSTALLED.json";
        assertEquals(archived, call("archiveCompletedUpdate", "userApproved", true));
        assertTrue(new File(journalDir, archived).isFile());
    }

    @Test
    public void changedInstalledApkNeedsReview() throws Exception {
        Map<String, Object> prepared = prepare();
        submit(prepared);
        // Right version but wrong bytes: reconcile asks for review and leaves the journal at
        // COMMIT_REQUESTED.
        installed(42, "another APK".getBytes(StandardCharsets.UTF_8));
        assertEquals("REVIEW_REQUIRED", reconciled());
        assertEquals("COMMIT_REQUESTED", state());
    }

    @Test
    public void supersededJournalIsArchived() throws Exception {
        Map<String, Object> prepared = prepare();
        assertNotNull(UpdateSubmission.pendingSession);
        // Version 43 is beyond the target 42. Reconcile archives the journal with the suffix
        // SUPERSEDED-43 and drops the held session.
        installed(43, apk);
        assertEquals(args("state", "NO_TRANSACTION", "versionCode", 43L, "targetVersionCode", null,
                "sessionActive", false, "installVerified", false), call("reconcileUpdateInstallation"));
        assertTrue(new File(journalDir, "installation-" + prepared.get("token") + "-SUPERSEDED-43.json").isFile());
        assertNull(journal());
        assertNull(UpdateSubmission.pendingSession);
    }

    @Test
    public void cancelAbandonsAPreparedUpdate() throws Exception {
        Map<String, Object> prepared = prepare();
        assertEquals("UPDATE_RECOVERY_UNAVAILABLE: Approved development recovery required.",
                refusal("cancelPreparedUpdate"));
        Map<String, Object> status = map("cancelPreparedUpdate", "userApproved", true);
        // The reply reports TERMINAL_FAILURE while the journal records CANCELLED.
        assertEquals("TERMINAL_FAILURE", status.get("state"));
        assertEquals("CANCELLED", state());
        assertNull(installer().getSessionInfo(((Number) prepared.get("sessionId")).intValue()));
        assertFalse(UpdateRecovery.running.get());
    }

    @Test
    public void resolveMarksALostCommitFailed() throws Exception {
        Map<String, Object> prepared = prepare();
        // A transaction that is only PREPARED is not treated as interrupted, so resolve is
        // refused.
        assertEquals("UPDATE_RECOVERY_UNAVAILABLE: Recovery operation failed.",
                refusal("resolveInterruptedUpdate", "userApproved", true));
        submit(prepared);
        // After the commit, the session disappears with no status broadcast. Resolve then records
        // the failure.
        installer().abandonSession(((Number) prepared.get("sessionId")).intValue());
        assertEquals("TERMINAL_FAILURE", map("resolveInterruptedUpdate", "userApproved", true).get("state"));
        assertEquals("FAILURE_REPORTED", state());
    }

    @Test
    public void archiveLetsANewUpdateStart() throws Exception {
        Map<String, Object> prepared = prepare();
        // A PREPARED transaction cannot be archived. Only a finished one, such as CANCELLED here,
        // can be.
        assertEquals("UPDATE_RECOVERY_UNAVAILABLE: Recovery operation failed.",
                refusal("archiveCompletedUpdate", "userApproved", true));
        call("cancelPreparedUpdate", "userApproved", true);
        String archived = "installation-" + prepared.get("token") + "-CANCELLED.json";
        assertEquals(archived, call("archiveCompletedUpdate", "userApproved", true));
        assertTrue(new File(journalDir, archived).isFile());
        assertNull(journal());
        // With the journal archived, a new prepare is accepted and writes a fresh PREPARED
        // journal.
        prepare();
        assertEquals("PREPARED", state());
    }

    @Test
    public void foreignRecordsAndUnsignedAppsAreRefused() throws Exception {
        Map<String, Object> prepared = prepare();
        // The journal is rewritten on disk to name another package. Reconcile then refuses it.
        JSONObject foreign = journal().put("package_name", "com.example.other");
        Files.write(new File(journalDir, "installation.json").toPath(), foreign.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("UPDATE_RECONCILIATION_UNAVAILABLE: Installation reconciliation failed.",
                refusal("reconcileUpdateInstallation"));

        PackageInfo info = pm.getInternalMutablePackageInfo(pkg);
        // Clearing both signature fields leaves the installed app unsigned. Abandon and cancel are
        // then refused even with a valid token and approval.
        info.signingInfo = null;
        info.signatures = null;
        assertEquals("UPDATE_SUBMISSION_UNAVAILABLE: Approved development operation required.",
                refusal("abandonPreparedApplicationUpdate", "userApproved", true, "token", prepared.get("token")));
        assertEquals("UPDATE_RECOVERY_UNAVAILABLE: Approved development recovery required.",
                refusal("cancelPreparedUpdate", "userApproved", true));
    }
}
