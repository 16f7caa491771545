/*
 * Runnable whose constructor discards its scheduler and index arguments.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
    public DeferredRunnable(TaskScheduler scheduler, int index) {}

    // Does nothing when run.
    @Override
    public final void run() {}
}
