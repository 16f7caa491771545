/*
 * Supplies LayoutTracker instances over a shared backend. The backend comes from the lazily
 * created extension backend when that yields one. Otherwise a single LegacyLayoutBackend is built
 * the first time it is needed and then reused. Each getStore call returns a new tracker around
 * whichever backend applies.
 */
package unnamed;

import android.content.Context;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

public final class ProviderHolder {
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public static final Lazy extensionBackend;
    public static final ReportSink reportSink;

    static {
        Reflection.getOrCreateKotlinClass(LayoutTrackerApi.class).getSimpleName();
        extensionBackend = LazyKt.lazy(BackendFactory.INSTANCE);
        reportSink = ReportSink.DEFAULT;
    }

    public static LayoutTracker getStore(Context context) {
        LayoutBackend backend = (LayoutBackend) extensionBackend.getValue();
        if (backend == null) {
            // Double-checked creation: the unlocked test skips locking once the instance exists,
            // and the second test under the lock stops two threads from both building one.
            if (LegacyLayoutBackend.instance == null) {
                ReentrantLock lock = LegacyLayoutBackend.lock;
                lock.lock();
                try {
                    if (LegacyLayoutBackend.instance == null) {
                        LegacyLayoutInterface layoutInterface = null;
                        try {
                            ApiVersion version = LegacyApi.version();
                            if (version != null) {
                                ApiVersion minimum = ApiVersion.MINIMUM;
                                BigInteger current = (BigInteger) version.bigInteger.getValue();
                                // The legacy interface is used only if the reported version is at
                                // least MINIMUM, so a version equal to it (compareTo returns 0)
                                // qualifies, and the candidate must also report itself supported.
                                if (current.compareTo((BigInteger) minimum.bigInteger.getValue()) >= 0) {
                                    LegacyLayoutInterface candidate = new LegacyLayoutInterface(context);
                                    if (candidate.isSupported()) {
                                        layoutInterface = candidate;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Without a usable legacy interface the backend is created without one.
                        }
                        // The backend is created even when layoutInterface stayed null, so later
                        // calls never repeat the probe.
                        LegacyLayoutBackend.instance = new LegacyLayoutBackend(layoutInterface);
                    }
                } finally {
                    lock.unlock();
                }
            }
            backend = LegacyLayoutBackend.instance;
        }
        return new LayoutTracker(backend);
    }
}
