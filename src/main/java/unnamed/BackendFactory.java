/*
 * Finds the window-extension layout backend: the first LayoutBackend registered as a service
 * (META-INF/services/unnamed.LayoutBackend), or null when none is, and then the legacy backend
 * applies.
 */
package unnamed;

import java.util.Iterator;
import java.util.ServiceLoader;

import kotlin.jvm.functions.Function0;

public final class BackendFactory implements Function0<LayoutBackend> {
    public static final BackendFactory INSTANCE = new BackendFactory();

    private BackendFactory() {
    }

    @Override
    public LayoutBackend invoke() {
        Iterator<LayoutBackend> backends = ServiceLoader.load(LayoutBackend.class).iterator();
        return backends.hasNext() ? backends.next() : null;
    }
}
