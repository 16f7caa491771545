/*
 * Owner of the suspending call; CallSuspendImpl re-enters it when resumed.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface CallTarget {
    Object call(Object argument, Continuation continuation);
}
