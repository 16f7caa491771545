/*
 * Watches a job's state. A collector finishes the watcher once the job's state is no longer an
 * IncompleteState; finished then holds the outcome given to finish.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class StateWatcher {
    /** The watched job as far as the watcher reads it. */
    public interface Job {
        Object getState();
    }

    public final Job job;
    public volatile boolean finished;

    public StateWatcher(Job job) {
        this.job = job;
    }

    /** Records the outcome; it completes at once, so it never returns the suspended marker. */
    public static Object finish(StateWatcher watcher, boolean finished, Continuation continuation) {
        watcher.finished = finished;
        return Unit.INSTANCE;
    }
}
