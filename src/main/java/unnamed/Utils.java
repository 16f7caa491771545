/*
 * Static helpers of the update flow: equality, small collections, the journal record parser, the
 * signed-app check every install step needs, and the installer's status PendingIntent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static <T> List<T> listOf(T[] items) {
        return Arrays.asList(items);
    }

    public static <T> Set<T> setOf(T[] items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /** A context is valid when it is attached to its application and names a package. */
    public static boolean isContextValid(Context context) {
        return context.getApplicationContext() != null && context.getPackageName() != null
                && !context.getPackageName().isEmpty();
    }

    /** Reads back what InstallationJournal.writeJournal writes (schema 1) and validates it. */
    public static InstallationRecord parseRecord(JSONObject json) throws JSONException {
        if (json.getInt("schema") != 1) {
            throw new IllegalArgumentException("Unsupported installation journal.");
        }
        InstallationRecord record = new InstallationRecord(json.getString("token"), json.getInt("session_id"),
                json.getString("package_name"), json.getLong("previous_version_code"),
                json.getLong("expected_version_code"), json.getString("expected_sha256"),
                InstallStage.valueOf(json.getString("state")), json.getLong("created_at"), json.getLong("updated_at"));
        record.validate();
        return record;
    }

    /**
     * True when the running package is this app and its installed package info names at least one
     * signing certificate. No certificate digest is pinned.
     */
    public static boolean isAuthorizedApp(Context context) {
        String packageName = context.getPackageName();
        if (!"com.example.is_it_distylium.v046prod".equals(packageName)) {
            return false;
        }
        try {
            int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            return !ApkUpdateVerifier.getSignatureHashes(context.getPackageManager().getPackageInfo(packageName, flags)).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The installer's status for record goes to InstallStatusReceiver, tagged with its session and token. */
    public static PendingIntent createStatusIntent(Context context, InstallationRecord record) {
        Intent intent = new Intent(context, InstallStatusReceiver.class)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, record.sessionId)
                .putExtra(InstallStatusReceiver.EXTRA_TOKEN, record.token);
        // The installer fills in its status extras, so the intent must stay mutable from API 31.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        return PendingIntent.getBroadcast(context, record.sessionId, intent, flags);
    }
}
