/*
 * Resumes SuspendingOperation.perform after a suspension: invokeSuspend stores the result, sets
 * the sign bit of label and re-enters perform with this continuation.
 */
package unnamed;

public final class PerformContinuation extends SuspendContinuation {
    public Object result;
    public int label;
    public final SuspendingOperation owner;

    public PerformContinuation(SuspendingOperation operation, SuspendContinuation continuationImpl) {
        super(continuationImpl);
        this.owner = operation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.perform(null, this);
    }
}
