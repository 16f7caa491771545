/*
 * Extends Continuation with resumption by a bare result state or through a ResumeHandler, and with
 * coroutine creation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ContinuationCallback extends Continuation {
    void resumeWithFrame(Object resultState, ResumeHandler frame);

    ResumeToken createCoroutine(Object completion, ResumeHandler continuation);

    void resumeWithValue(Object resultState);
}
