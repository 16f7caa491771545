/*
 * A source of window layout states: a registered consumer receives its activity's current state,
 * then every change, until it is unregistered.
 */
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

public interface LayoutBackend {
    void registerLayoutChangeCallback(Activity activity, Consumer<WindowLayoutState> consumer);

    void unregisterLayoutChangeCallback(Consumer<WindowLayoutState> consumer);
}
