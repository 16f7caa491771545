/*
 * Session options of API 31 and later for the update's PackageInstaller session.
 */
package unnamed;

import android.content.pm.PackageInstaller;

public final class SessionPolicy {
    private SessionPolicy() {
    }

    /** The platform asks the user to confirm every update this app installs on itself. */
    public static void applyApi31Options(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED);
    }
}
