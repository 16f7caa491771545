/*
 * Stand-in for two things Robolectric's PackageInstaller lacks (not app code):
 * Session.openRead returns the bytes the session received through openWrite, and a new session
 * names its creator as installer package, as the platform does. Registered with
 * shadows=unnamed.InstallerShadows$StagedSession,unnamed.InstallerShadows$SelfInstaller.
 */
package unnamed;

import android.content.pm.PackageInstaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

public final class InstallerShadows {
    private InstallerShadows() {
    }

    @Implements(PackageInstaller.Session.class)
    public static class StagedSession extends ShadowPackageInstaller.ShadowSession {
        private final Map<String, ByteArrayOutputStream> files = new HashMap<>();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            files.put(name, received);
            // Bytes written here stay only in this shadow's in-memory map, which openRead serves.
            // The base shadow's stream receives just flush and close, whereas a session on a
            // device stages the bytes in files.
            return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
                @Override
                public void write(int b) throws IOException {
                    received.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    received.write(b, off, len);
                }
            };
        }

        @Implementation
        protected InputStream openRead(String name) throws IOException {
            ByteArrayOutputStream received = files.get(name);
            if (received == null) {
                throw new FileNotFoundException(name);
            }
            return new ByteArrayInputStream(received.toByteArray());
        }
    }

    @Implements(PackageInstaller.class)
    public static class SelfInstaller extends ShadowPackageInstaller {
        @Implementation
        @Override
        protected int createSession(PackageInstaller.SessionParams params) throws IOException {
            int sessionId = super.createSession(params);
            getSessionInfo(sessionId).installerPackageName = RuntimeEnvironment.getApplication().getPackageName();
            return sessionId;
        }
    }
}
