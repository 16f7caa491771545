/*
 * A startup initializer named in the startup provider's meta-data. PlatformBridge builds it through
 * its public no-argument constructor, initializes its dependencies first, then calls create once
 * and caches the component it returns.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ComponentInitializer {
    /** Builds the component with the application context. */
    Object create(Context context);

    /** The ComponentInitializer classes that must be initialized before this one. */
    List<Class<?>> dependencies();
}
