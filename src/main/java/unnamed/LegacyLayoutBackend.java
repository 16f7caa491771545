/*
 * The layout backend over the device's legacy layout interface, built once (instance, under lock).
 * Without an interface every activity has a layout with no display features. States reach the
 * listeners through a kind 19 PlatformBridge, which passes only changes.
 */
package unnamed;

import android.app.Activity;

import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public final class LegacyLayoutBackend extends LayoutComponent implements LayoutBackend {
    public static volatile LegacyLayoutBackend instance;
    public static final ReentrantLock lock = new ReentrantLock();

    /** Null when the device has no usable legacy interface. */
    public final LegacyLayoutInterface layoutInterface;
    public final PlatformBridge layoutChanges;

    public LegacyLayoutBackend(LegacyLayoutInterface layoutInterface) {
        this.layoutInterface = layoutInterface;
        this.layoutChanges = new PlatformBridge(this);
    }

    /**
     * A second listener of an activity gets the state the first one already has. The first one
     * gets the current state through layoutChanges, or directly when that state was passed on
     * before (layoutChanges skips a repeat).
     */
    @Override
    public void registerLayoutChangeCallback(Activity activity, Consumer<WindowLayoutState> consumer) {
        lock.lock();
        try {
            LayoutListener listener = new LayoutListener(activity, consumer);
            LayoutListener known = null;
            for (LayoutListener other : registry.listeners) {
                if (other.activity == activity) {
                    known = other;
                    break;
                }
            }
            registry.listeners.add(listener);
            if (known != null) {
                if (known.lastState != null) {
                    listener.lastState = known.lastState;
                    consumer.accept(known.lastState);
                }
                return;
            }
            WindowLayoutState state = layoutInterface == null
                    ? new WindowLayoutState(Collections.emptyList())
                    : layoutInterface.getLayoutState(activity);
            layoutChanges.updateWindowLayout(activity, state);
            if (listener.lastState == null) {
                listener.lastState = state;
                consumer.accept(state);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void unregisterLayoutChangeCallback(Consumer<WindowLayoutState> consumer) {
        lock.lock();
        try {
            registry.listeners.removeIf(listener -> listener.consumer == consumer);
        } finally {
            lock.unlock();
        }
    }
}
