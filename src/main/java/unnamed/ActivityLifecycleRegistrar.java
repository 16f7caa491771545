/*
 * Registers the given lifecycle callbacks with the activity by delegating to
 * registerActivityLifecycleCallbacks.
 */
package unnamed;

import android.app.Activity;

public abstract class ActivityLifecycleRegistrar {
    public static final void registerCallbacks(Activity activity, ActivityTracker.LifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }
}
