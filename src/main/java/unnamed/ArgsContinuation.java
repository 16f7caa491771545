/*
 * Resumable state for a suspended LayoutTracker.collectLayoutInfo call: resuming records the
 * outcome, sets the sign bit of label and calls collectLayoutInfo again with this object.
 */
package unnamed;

public final class ArgsContinuation extends SuspendContinuation {
    public ChannelScope scope;
    public Object result;
    public int label;
    public final LayoutTracker tracker;

    public ArgsContinuation(LayoutTracker tracker, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.tracker.collectLayoutInfo(null, this);
    }
}
