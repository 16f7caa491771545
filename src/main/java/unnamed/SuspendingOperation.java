/*
 * Owner of the suspending perform; PerformContinuation re-enters it when resumed.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendingOperation {
    Object perform(Object argument, Continuation continuation);
}
