/*
 * Resumption frame for CallTarget.call. invokeSuspend saves the resumed value, sets the sign bit
 * of label and calls call again with this frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class CallSuspendImpl extends SuspendContinuation {
    public final CallTarget target;
    public int label;
    public Object result;

    public CallSuspendImpl(CallTarget target, Continuation continuation) {
        super(continuation);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.target.call(null, this);
    }
}
