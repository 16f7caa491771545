/*
 * Remembers the last lifecycle event each activity went through. LifecycleCallbacks, registered on
 * an activity, records the events as the activity reports them.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public final class ActivityTracker {
    private static final Map<Activity, String> lastEvents = new WeakHashMap<>();

    private ActivityTracker() {
    }

    public static synchronized void dispatch(Activity activity, String event) {
        lastEvents.put(activity, event);
    }

    /** ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, or null before the first. */
    public static synchronized String lastEvent(Activity activity) {
        return lastEvents.get(activity);
    }

    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            dispatch(activity, "ON_CREATE");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatch(activity, "ON_START");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatch(activity, "ON_RESUME");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(activity, "ON_PAUSE");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatch(activity, "ON_STOP");
        }

        /** Saving state is no lifecycle event. */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatch(activity, "ON_DESTROY");
        }
    }
}
