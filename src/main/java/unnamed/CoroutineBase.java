/*
 * Base of a coroutine that runs in an Operator context. Subclasses hand its completion state on:
 * resumeCancellable through the caller's interceptor, resumeDirectly (the same unless overridden)
 * straight to the caller.
 */
package unnamed;

public abstract class CoroutineBase {
    public final Operator context;
    public final boolean active;

    public CoroutineBase(Operator context, boolean active) {
        this.context = context;
        this.active = active;
    }

    public abstract void resumeCancellable(Object state);

    public void resumeDirectly(Object state) {
        resumeCancellable(state);
    }

    /** Whether the coroutine counts as complete for its parent. */
    public abstract boolean isCompleted();
}
