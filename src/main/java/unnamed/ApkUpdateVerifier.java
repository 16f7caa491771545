/*
 * Checks a downloaded APK before it is offered for install. The package path must point into a
 * fixed cache staging layout, and the file must match an expected size and SHA-256.
 * buildUpdateDescriptor then reads the installed app and the candidate archive through
 * PackageManager, compares their signer certificate hashes and version codes, and hashes the file
 * again. It returns a six-entry map of these facts. Every rejection goes through Logger with
 * a message naming the failed check.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class ApkUpdateVerifier {
    /**
     * Exactly 64 hex digits in either case. The digest comparison later ignores case.
     */
    public static final RegexPattern SHA256_PATTERN = new RegexPattern("^[a-fA-F0-9]{64}$");
    /**
     * Accepts "pmp-update-" followed by at least one letter, digit, underscore or hyphen.
     * "pmp-update-a_1" matches, while "pmp-update-" and "pmp-update-a.b" do not.
     */
    public static final RegexPattern UPDATE_DIR_PATTERN = new RegexPattern("^pmp-update-[A-Za-z0-9_-]+$");
    public final Context context;

    public ApkUpdateVerifier(Context context) {
        this.context = context;
    }

    /**
     * Signers come from signingInfo on SDK 28 and later and from the older signatures field below
     * that. An empty or missing list is rejected.
     */
    public static Set getSignatureHashes(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            signatures = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
        } else {
            signatures = packageInfo.signatures;
        }
        if (signatures == null || signatures.length == 0) {
            Logger.argumentError("APK signing certificate unavailable.");
            return null;
        }
        // Each certificate becomes a hex SHA-256 string. Collecting them into a set makes the
        // later equality check ignore order and duplicates.
        ArrayList hashes = new ArrayList(signatures.length);
        for (Signature signature : signatures) {
            hashes.add(ArrayUtils.joinToString(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()), "", new ByteFormatter(0), 30));
        }
        return StringUtils.toSet(hashes);
    }

    public static void verifyApk(File file, long expectedSize, String expectedSha256) throws IOException, NoSuchAlgorithmException {
        // The size must lie in 1..2147483648 bytes, and the hash must be well formed, before any
        // file access.
        if (expectedSize <= 0 || expectedSize > 2147483648L || !SHA256_PATTERN.nativePattern.matcher(expectedSha256).matches()) {
            Logger.argumentError("Invalid signed package descriptor.");
            return;
        }
        if (file.length() != expectedSize) {
            Logger.argumentError("APK size differs.");
            return;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The file is streamed in 64 KiB chunks, so large APKs are never fully loaded into memory.
        byte[] buffer = new byte[65536];
        FileInputStream fileInputStream = new FileInputStream(file);
        long totalRead = 0;
        try {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                totalRead += read;
                // This stops as soon as more bytes arrive than expected, even if the file grew
                // after the length check above.
                if (totalRead > expectedSize) {
                    throw new IllegalArgumentException("APK exceeded expected size.");
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable th) {
            Closeables.closeFinally(fileInputStream, th);
            throw th;
        }
        fileInputStream.close();
        // A short read is reported before the digest is compared.
        if (totalRead != expectedSize) {
            Logger.argumentError("APK is incomplete.");
        } else if (!ArrayUtils.joinToString(digest.digest(), "", new ByteFormatter(0), 30).equalsIgnoreCase(expectedSha256)) {
            Logger.argumentError("APK SHA-256 verification failed.");
        }
    }

    public final Map buildUpdateDescriptor(String packagePath, long expectedSize, String expectedSha256) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // The staging root is built from the canonical cache directory, so a canonical package
        // parent can equal it exactly.
        File canonicalFile = this.context.getCacheDir().getCanonicalFile();
        File file = new File(canonicalFile, "application-updates");
        if (!file.isDirectory()) {
            Logger.argumentError("Update staging directory unavailable.");
            return null;
        } else if (!Utils.areEqual(file.getAbsolutePath(), file.getCanonicalPath())) {
            Logger.argumentError("Redirected update staging rejected.");
            return null;
        } else {
            File packageFile = new File(packagePath);
            if (!packageFile.isAbsolute()) {
                Logger.argumentError("Absolute update package path required.");
                return null;
            } else if (!Utils.areEqual(packageFile.getAbsolutePath(), packageFile.getCanonicalPath())) {
                Logger.argumentError("Redirected update package rejected.");
                return null;
            } else {
                File canonicalPackageFile = packageFile.getCanonicalFile();
                File parentFile = canonicalPackageFile.getParentFile();
                if (parentFile == null) {
                    Logger.stateError("Invalid update package directory.");
                    return null;
                } else if (Utils.areEqual(canonicalPackageFile.getName(), "package.apk") && canonicalPackageFile.isFile() && Utils.areEqual(parentFile.getParentFile(), file) && UPDATE_DIR_PATTERN.nativePattern.matcher(parentFile.getName()).matches()) {
                    verifyApk(canonicalPackageFile, expectedSize, expectedSha256);
                    PackageManager packageManager = this.context.getPackageManager();
                    // The flag changes at SDK 28 so the signing data lands in the field that
                    // getSignatureHashes reads for that level.
                    PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                    PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(canonicalPackageFile.getAbsolutePath(), Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                    if (packageArchiveInfo == null) {
                        Logger.stateError("APK metadata unavailable.");
                        return null;
                    }
                    Set signatureHashes = getSignatureHashes(packageInfo);
                    Set candidateSignatureHashes = getSignatureHashes(packageArchiveInfo);
                    long longVersionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                    long candidateVersionCode = Build.VERSION.SDK_INT >= 28 ? packageArchiveInfo.getLongVersionCode() : packageArchiveInfo.versionCode;
                    // Below SDK 28 the int versionCode is widened to long. Zero or negative codes
                    // are rejected for either package.
                    if (longVersionCode <= 0 || candidateVersionCode <= 0) {
                        Logger.argumentError("Invalid Android version code.");
                        return null;
                    }
                    // The file is hashed again after PackageManager has read it, so the returned
                    // facts follow a check of the current bytes.
                    verifyApk(canonicalPackageFile, expectedSize, expectedSha256);
                    // Below SDK 26 this is always reported as false.
                    boolean canRequestPackageInstalls = Build.VERSION.SDK_INT >= 26 ? packageManager.canRequestPackageInstalls() : false;
                    KeyValue[] keyValueArr = new KeyValue[6];
                    keyValueArr[0] = new KeyValue("installedPackage", packageInfo.packageName);
                    keyValueArr[1] = new KeyValue("candidatePackage", packageArchiveInfo.packageName);
                    keyValueArr[2] = new KeyValue("installedVersionCode", Long.valueOf(longVersionCode));
                    keyValueArr[3] = new KeyValue("candidateVersionCode", Long.valueOf(candidateVersionCode));
                    // True only when both signer hash sets are identical.
                    keyValueArr[4] = new KeyValue("signingCertificateMatches", Boolean.valueOf(signatureHashes.equals(candidateSignatureHashes)));
                    keyValueArr[5] = new KeyValue("installationPermissionGranted", Boolean.valueOf(canRequestPackageInstalls));
                    return Maps.mapOf(keyValueArr);
                } else {
                    Logger.argumentError("Unapproved update package location.");
                    return null;
                }
            }
        }
    }
}
