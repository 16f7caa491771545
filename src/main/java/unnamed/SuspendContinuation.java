/*
 * The one base of the compiled suspend frames. It is the Kotlin stdlib's ContinuationImpl:
 * resumeWith runs invokeSuspend and hands a finished result up the completion chain, and
 * getContext is the completion's context. completion is kept in a field the frames can read.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class SuspendContinuation extends ContinuationImpl implements AbstractContinuation {
    public final Continuation completion;

    public SuspendContinuation(Continuation completion) {
        super(completion);
        this.completion = completion;
    }

    @Override
    public abstract Object invokeSuspend(Object result);
}
