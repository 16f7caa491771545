/*
 * Stream closing and file reading for the update flow, plus the two platform screens the update
 * channel opens: the installer's kept confirmation and the "install unknown apps" settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.example.is_it_distylium.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Closeables {
    /** Closes closeable; with a cause, a close failure is added to it as suppressed, not thrown. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** True while the journal waits for the user and the installer's confirmation for it is kept. */
    public static Object hasPendingUpdateConfirmation(Context context) {
        Intent status = InstallStatusReceiver.pendingAction;
        if (status == null) {
            return Boolean.FALSE;
        }
        InstallationRecord journal = new InstallationJournal(context).getJournal();
        return Boolean.valueOf(journal != null && journal.state == InstallStage.PENDING_USER_ACTION
                && journal.token.equals(status.getStringExtra(InstallStatusReceiver.EXTRA_TOKEN)));
    }

    /** Starts the kept confirmation and replies true, or replies false when none is pending. */
    public static Object openPendingUpdateConfirmation(MainActivity activity) {
        if (!Boolean.TRUE.equals(hasPendingUpdateConfirmation(activity))) {
            return Boolean.FALSE;
        }
        activity.startActivity((Intent) InstallStatusReceiver.pendingAction.getParcelableExtra(Intent.EXTRA_INTENT));
        return Boolean.TRUE;
    }

    /** Starts the platform's "install unknown apps" screen for this package and replies true. */
    public static Object openUpdatePermissionSettings(MainActivity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
        return Boolean.TRUE;
    }
}
