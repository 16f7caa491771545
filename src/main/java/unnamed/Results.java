/*
 * Turns a completion state into the result a continuation resumes with.
 */
package unnamed;

import kotlin.ResultKt;

public final class Results {
    private Results() {
    }

    /** A Throwable state is a failure; any other state is the value itself. */
    public static Object toState(Object state) {
        return state instanceof Throwable ? ResultKt.createFailure((Throwable) state) : state;
    }
}
