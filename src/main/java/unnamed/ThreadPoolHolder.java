/*
 * Holds a lock object whose form depends on the constructor argument, and getInstance gives out
 * one shared kind-0 instance.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class ThreadPoolHolder extends ValueHolder {
    public static volatile ThreadPoolHolder INSTANCE;
    public final Object lock;

    public ThreadPoolHolder(int kind) {
        super(0);
        switch (kind) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                // Other kinds delegate to a kind-1 instance.
                lock = new ThreadPoolHolder(1);
                return;
        }
    }

    /**
     * Double-checked locking on the class: because INSTANCE is volatile, callers after creation
     * can skip the lock, and the recheck inside the lock means only one kind-0 instance is ever
     * stored.
     */
    public static ThreadPoolHolder getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (ThreadPoolHolder.class) {
            if (INSTANCE == null) {
                INSTANCE = new ThreadPoolHolder(0);
            }
        }
        return INSTANCE;
    }
}
