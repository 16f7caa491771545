/*
 * Owner of the suspending load; SuspendImpl re-enters it when resumed.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface StateLoader {
    Object load(Object argument, Continuation continuation);
}
