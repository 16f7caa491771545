/*
 * One registration for an activity's window layout: the consumer that receives each new state, and
 * the last state it received.
 */
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

public final class LayoutListener {
    public final Activity activity;
    public final Consumer<WindowLayoutState> consumer;
    public WindowLayoutState lastState;

    public LayoutListener(Activity activity, Consumer<WindowLayoutState> consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }
}
